/*
 * Binds the five life texts and five set buttons of FilterDetailsActivity to their layout views
 * and sends every button click to setParams. The constructor looks up each required view by id,
 * assigns it to the activity field and keeps each button view in its own field. unbind later
 * clears the activity fields and removes the click listeners from those kept views. The
 * constructor needs the layout to be set already, and a second unbind throws.
 */
package com.jaltafen.ble.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltafen.ble.R;

public class FilterDetailsActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, and that is how a repeated unbind is detected.
     */
    private FilterDetailsActivity target;

    /**
     * Button views are kept only so unbind can detach their click listeners.
     */
    private View viewPrefiltrationPP;

    private View viewPrefiltrationActivatedCarbon;

    private View viewUVLamp;

    private View viewReverseOsmosisMembrane;

    private View viewRemineralizerControlPHFilter;

    public FilterDetailsActivity_ViewBinding(final FilterDetailsActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup is required: a missing id or a wrong view type fails with a message naming
        // the field.
        target.tvLifePrefiltrationPP = Utils.findRequiredViewAsType(source, R.id.textview_life_prefiltration_PP, "field 'tvLifePrefiltrationPP'", TextView.class);
        target.tvLifePrefiltrationActivatedCarbon = Utils.findRequiredViewAsType(source, R.id.textview_life_prefiltration_activated_carbon, "field 'tvLifePrefiltrationActivatedCarbon'", TextView.class);
        target.tvLifeReverseOsmosisMembrane = Utils.findRequiredViewAsType(source, R.id.textview_life_reverse_osmosis_membrane, "field 'tvLifeReverseOsmosisMembrane'", TextView.class);
        target.tvLifeRemineralizerControlPHFilter = Utils.findRequiredViewAsType(source, R.id.textview_life_remineralizer_control_PH_filter, "field 'tvLifeRemineralizerControlPHFilter'", TextView.class);
        target.tvLifeUVLamp = Utils.findRequiredViewAsType(source, R.id.textview_life_UV_lamp, "field 'tvLifeUVLamp'", TextView.class);
        // One view serves as both the field and the click source, so the message names both uses.
        view = Utils.findRequiredView(source, R.id.btn_set_prefiltration_PP, "field 'ibPrefiltrationPP' and method 'setParams'");
        target.ibPrefiltrationPP = Utils.castView(view, R.id.btn_set_prefiltration_PP, "field 'ibPrefiltrationPP'", ImageButton.class);
        viewPrefiltrationPP = view;
        // All five buttons call the same setParams, which tells them apart by view id;
        // ButterKnife's debouncing listener ignores rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setParams(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_set_prefiltration_activated_carbon, "field 'ibPrefiltrationActivatedCarbon' and method 'setParams'");
        target.ibPrefiltrationActivatedCarbon = Utils.castView(view, R.id.btn_set_prefiltration_activated_carbon, "field 'ibPrefiltrationActivatedCarbon'", ImageButton.class);
        viewPrefiltrationActivatedCarbon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setParams(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_set_reverse_osmosis_membrane, "field 'ibReverseOsmosisMembrane' and method 'setParams'");
        target.ibReverseOsmosisMembrane = Utils.castView(view, R.id.btn_set_reverse_osmosis_membrane, "field 'ibReverseOsmosisMembrane'", ImageButton.class);
        viewReverseOsmosisMembrane = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setParams(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_set_remineralizer_control_PH_filter, "field 'ibRemineralizerControlPHFilter' and method 'setParams'");
        target.ibRemineralizerControlPHFilter = Utils.castView(view, R.id.btn_set_remineralizer_control_PH_filter, "field 'ibRemineralizerControlPHFilter'", ImageButton.class);
        viewRemineralizerControlPHFilter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setParams(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_set_UV_lamp, "field 'ibUVLamp' and method 'setParams'");
        target.ibUVLamp = Utils.castView(view, R.id.btn_set_UV_lamp, "field 'ibUVLamp'", ImageButton.class);
        viewUVLamp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setParams(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        FilterDetailsActivity target = this.target;
        // Clearing target first means a second unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity drop its view references.
        target.tvLifePrefiltrationPP = null;
        target.tvLifePrefiltrationActivatedCarbon = null;
        target.tvLifeReverseOsmosisMembrane = null;
        target.tvLifeRemineralizerControlPHFilter = null;
        target.tvLifeUVLamp = null;
        target.ibPrefiltrationPP = null;
        target.ibPrefiltrationActivatedCarbon = null;
        target.ibReverseOsmosisMembrane = null;
        target.ibRemineralizerControlPHFilter = null;
        target.ibUVLamp = null;

        // Removing the listeners stops the buttons from holding the target through the anonymous
        // listeners, which capture it.
        viewPrefiltrationPP.setOnClickListener(null);
        viewPrefiltrationPP = null;
        viewPrefiltrationActivatedCarbon.setOnClickListener(null);
        viewPrefiltrationActivatedCarbon = null;
        viewReverseOsmosisMembrane.setOnClickListener(null);
        viewReverseOsmosisMembrane = null;
        viewRemineralizerControlPHFilter.setOnClickListener(null);
        viewRemineralizerControlPHFilter = null;
        viewUVLamp.setOnClickListener(null);
        viewUVLamp = null;
    }
}
