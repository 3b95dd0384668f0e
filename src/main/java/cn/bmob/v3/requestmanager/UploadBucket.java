package cn.bmob.v3.requestmanager;

/**
 * Where files are uploaded: the bucket's name, the secret that signs uploads and the domain that
 * serves the files.
 */
public class UploadBucket {
    private String name;
    private String secret;
    private String domain;

    public String getName() {
        return name;
    }

    public String getSecret() {
        return secret;
    }

    public String getDomain() {
        return domain;
    }
}
