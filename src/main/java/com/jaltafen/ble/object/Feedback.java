/*
 * Holds one user feedback report as a Bmob cloud object: the device serial number, an optional
 * screenshot file, the message text, address and contact details, plus a snapshot of the set and
 * measured TDS and the used and left life of five filters. It has no logic beyond plain getters
 * and setters. The filter and TDS fields use the same names as the getters of FilterState, so a
 * decoded frame can be copied into a report field by field before it is saved through the methods
 * inherited from BmobObject.
 */
package com.jaltafen.ble.object;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Feedback extends BmobObject {
    /**
     * Fixed serialization version for this class.
     */
    private static final long serialVersionUID = 1L;

    private String serialNumber;
    /**
     * Stored as a BmobFile rather than raw bytes, so it refers to a file held by the Bmob service;
     * it stays null when no screenshot is attached.
     */
    private BmobFile screenshot;
    private String content;
    private String addr;
    private String contactInfo;
    /**
     * The target TDS chosen on the device, kept apart from the measured realTDS below so that both
     * can be compared in the report.
     */
    private int settedTDS;
    private int realTDS;
    /**
     * Each filter has a used and a left life pair; the five pairs follow the same order as the
     * filter slots in a FilterState frame.
     */
    private int reverseOsmosisMembraneUsedLife;
    private int reverseOsmosisMembraneLeftLife;
    private int prefiltrationPPUsedLife;
    private int prefiltrationPPLeftLife;
    private int prefiltrationActivatedCarbonUsedLife;
    private int prefiltrationActivatedCarbonLeftLife;
    private int remineralizerControlPHFilterUsedLife;
    private int remineralizerControlPHFilterLeftLife;
    /**
     * These two fields start with a capital letter, unlike the other fields, and their getters and
     * setters keep that spelling.
     */
    private int UVLampUsedLife;
    private int UVLampLeftLife;


    public String getAddr() {
        return addr;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getContent() {
        return content;
    }

    public int getPrefiltrationActivatedCarbonLeftLife() {
        return prefiltrationActivatedCarbonLeftLife;
    }

    public int getPrefiltrationActivatedCarbonUsedLife() {
        return prefiltrationActivatedCarbonUsedLife;
    }

    public int getPrefiltrationPPLeftLife() {
        return prefiltrationPPLeftLife;
    }

    public int getPrefiltrationPPUsedLife() {
        return prefiltrationPPUsedLife;
    }

    public int getRealTDS() {
        return realTDS;
    }

    public int getRemineralizerControlPHFilterLeftLife() {
        return remineralizerControlPHFilterLeftLife;
    }

    public int getRemineralizerControlPHFilterUsedLife() {
        return remineralizerControlPHFilterUsedLife;
    }

    public int getReverseOsmosisMembraneLeftLife() {
        return reverseOsmosisMembraneLeftLife;
    }

    public int getReverseOsmosisMembraneUsedLife() {
        return reverseOsmosisMembraneUsedLife;
    }

    public BmobFile getScreenshot() {
        return screenshot;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getSettedTDS() {
        return settedTDS;
    }

    public int getUVLampLeftLife() {
        return UVLampLeftLife;
    }

    public int getUVLampUsedLife() {
        return UVLampUsedLife;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrefiltrationActivatedCarbonLeftLife(int prefiltrationActivatedCarbonLeftLife) {
        this.prefiltrationActivatedCarbonLeftLife = prefiltrationActivatedCarbonLeftLife;
    }

    public void setPrefiltrationActivatedCarbonUsedLife(int prefiltrationActivatedCarbonUsedLife) {
        this.prefiltrationActivatedCarbonUsedLife = prefiltrationActivatedCarbonUsedLife;
    }

    public void setPrefiltrationPPLeftLife(int prefiltrationPPLeftLife) {
        this.prefiltrationPPLeftLife = prefiltrationPPLeftLife;
    }

    public void setPrefiltrationPPUsedLife(int prefiltrationPPUsedLife) {
        this.prefiltrationPPUsedLife = prefiltrationPPUsedLife;
    }

    public void setRealTDS(int realTDS) {
        this.realTDS = realTDS;
    }

    public void setRemineralizerControlPHFilterLeftLife(int remineralizerControlPHFilterLeftLife) {
        this.remineralizerControlPHFilterLeftLife = remineralizerControlPHFilterLeftLife;
    }

    public void setRemineralizerControlPHFilterUsedLife(int remineralizerControlPHFilterUsedLife) {
        this.remineralizerControlPHFilterUsedLife = remineralizerControlPHFilterUsedLife;
    }

    public void setReverseOsmosisMembraneLeftLife(int reverseOsmosisMembraneLeftLife) {
        this.reverseOsmosisMembraneLeftLife = reverseOsmosisMembraneLeftLife;
    }

    public void setReverseOsmosisMembraneUsedLife(int reverseOsmosisMembraneUsedLife) {
        this.reverseOsmosisMembraneUsedLife = reverseOsmosisMembraneUsedLife;
    }

    /**
     * Accepts null, which means the report carries no screenshot.
     */
    public void setScreenshot(BmobFile screenshot) {
        this.screenshot = screenshot;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSettedTDS(int settedTDS) {
        this.settedTDS = settedTDS;
    }

    public void setUVLampLeftLife(int UVLampLeftLife) {
        this.UVLampLeftLife = UVLampLeftLife;
    }

    public void setUVLampUsedLife(int UVLampUsedLife) {
        this.UVLampUsedLife = UVLampUsedLife;
    }
}
