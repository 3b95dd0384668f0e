/*
 * Reports upload progress as bytes sent so far and total bytes.
 */
package cn.bmob.v3.datatype.upload;

public interface ProgressCallback {
    void onProgress(long transferredBytes, long totalSize);
}
