package cn.bmob.v3.datatype.upload;

/**
 * Signs an upload's policy.
 */
public interface SignatureProvider {
    String getSignature(String oid);
}
