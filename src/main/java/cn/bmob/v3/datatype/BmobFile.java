/*
 * Value of a file column. Before upload it holds only the local File, which is transient. upload
 * asks the bucket endpoint for an UploadBucket and hands it, with this object and the listener, to
 * FileUploadTask. obtain sets the name, group and URL, the fields that serialize with the row.
 */
package cn.bmob.v3.datatype;

import android.content.Context;

import cn.bmob.v3.datatype.upload.FileUploadTask;
import cn.bmob.v3.listener.UploadFileListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.requestmanager.RequestSpec;
import cn.bmob.v3.requestmanager.UploadBucket;
import cn.bmob.v3.util.JsonUtil;
import cn.bmob.v3.util.SdkHelper;

import com.android.volley.Request;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A file column: the stored file's name, group and URL; before the upload, the local file.
 */
public class BmobFile implements Serializable {
    private String filename;
    private String group;
    private String url;
    /**
     * Transient keeps the local file out of Java serialization and out of Gson's JSON.
     */
    private transient File localFile;

    public BmobFile(File localFile) {
        this.localFile = localFile;
    }

    public File getLocalFile() {
        return localFile;
    }

    /**
     * The context isn't used; this returns null until obtain has set the URL.
     */
    public String getFileUrl(Context context) {
        return url;
    }

    public void obtain(String filename, String group, String url) {
        this.filename = filename;
        this.group = group;
        this.url = url;
    }

    /**
     * Asks the server for the upload bucket, then runs a FileUploadTask with it.
     */
    public void upload(final Context context, final UploadFileListener listener) {
        RequestManager.getInstance(context).submit(new RequestSpec(context, Request.Method.POST, "bucket",
                SdkHelper.getServer() + "/8/bucket", new HashMap<String, Object>()), new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                // A failed bucket request goes to listener.onFailure, and no upload task starts.
                UploadBucket bucket = JsonUtil.fromJson(data.toString(), UploadBucket.class);
                // BmobFile.this is the outer file object, not the anonymous XListener.
                new FileUploadTask(context, bucket, BmobFile.this, listener).execute();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }
}
