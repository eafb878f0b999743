/*
 * Downloads a list of media files over HTTP into local photo or video directories on a background
 * thread and reports to a UI Handler. run processes files in list order. For each file it checks
 * free space, chooses the target directory by whether the path looks like a JPEG, streams the
 * response into the file while posting progress messages, and on success posts HANDLE_CODE_DONE
 * and stores a video thumbnail. stopThread sets a volatile flag that is checked before each file
 * and between buffer reads; a file cut short by cancellation is deleted. The Handler receives what
 * codes 0 (progress), 1 or 2 (end), 4 (error), 5 (space), 6 and 7.
 */
package com.alririx.chac_dvr.ccadk.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alririx.chac_dvr.CCkit.cckit.CCKit;
import com.alririx.chac_dvr.CCkit.cckit.CCKitUnit;
import com.alririx.chac_dvr.CCkit.model.MediaFile;
import com.alririx.chac_dvr.CCkit.util.CCLog;
import com.alririx.chac_dvr.CCkit.util.LocalUtil;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadThread extends Thread {
    //WeakReference to the UI handler
    private WeakReference<Handler> reference;
    private ArrayList<MediaFile> list;
    /**
     * Volatile, so a stopThread call from another thread is seen by the running loop.
     */
    private volatile boolean hasCancelled = false;

    /**
     * Posted once per completed file, with arg1 set to 1 for an image or 0 for a video, and arg2
     * set to file.position.
     */
    public static final int HANDLE_CODE_DONE = 6;
    public static final int HANDLE_CODE_UPDATE_LOCAL = 7;

    public DownloadThread(Handler handler, ArrayList<MediaFile> list) {
        this.reference = new WeakReference<Handler>(handler);
        this.list = list;
    }

    public void run() {
        super.run();
        FileOutputStream outputStream = null;
        BufferedInputStream bis = null;
        MediaFile file;
        float total;
        boolean hasEnoughSpace = false;
        long freeSpace = 0;
        File saveFile = null;
        HttpURLConnection conn = null;
        // The handler is resolved once for the whole run, and every message below goes to this one
        // instance.
        Handler handler = reference.get();
        boolean isDownloadImage = false;
        boolean hasDownloaded = false;
        Message msg;
        Bundle bundle = new Bundle();
        // Reads are made in 1 KB chunks from an 8 KB buffered stream; the video progress cadence
        // below counts these chunks.
        byte data[] = new byte[1024];

        try {
            for (int i = 0; i < list.size(); i++) {
                if (hasCancelled) {
                    break;
                }
                file = list.get(i);
                // Free space is re-queried for each file until one reading reaches 3000; after
                // that, checks stop for the rest of the run. While below 3000, a file is refused
                // if freeSpace minus file.size is under 200. For example, 1000 - 900 = 100 is
                // refused: message 5 is sent and the loop ends.
                if (!hasEnoughSpace) {
                    freeSpace = LocalUtil.getAvailableExternalMemorySize();
                    CCLog.i("freeSpace:" + freeSpace);
                    if (freeSpace >= 3000) {
                        hasEnoughSpace = true;
                    }
                }
                if (!hasEnoughSpace && freeSpace - file.size < 200) {
                    handler.obtainMessage(5).sendToTarget();
                    break;
                }
                String path;
                String downloadPath;
                // Paths containing "JPG", "JPEG" or "jpg" are saved as file.name in PHOTO_DIR; all
                // other paths are saved as file.fullName in VIDEO_DIR.
                if (file.path.contains("JPG") || file.path.contains("JPEG") || file.path.contains("jpg")) {
                    isDownloadImage = true;
                    saveFile = new File(CCKitUnit.PHOTO_DIR + File.separator);
                    if (!saveFile.exists()) {
                        saveFile.mkdirs();
                    }
                    path = CCKitUnit.PHOTO_DIR + File.separator + file.name;
                    downloadPath = file.path;
                } else {
                    isDownloadImage = false;
                    saveFile = new File(CCKitUnit.VIDEO_DIR + File.separator);
                    if (!saveFile.exists()) {
                        saveFile.mkdirs();
                    }

                    path = CCKitUnit.VIDEO_DIR + File.separator + file.fullName;

                    // For "LO.MOV" paths, the "HI.MOV" counterpart is fetched, but the local name
                    // stays fullName.
                    if (file.path.contains("LO.MOV")) {
                        //high rate video
                        downloadPath = file.path.replace("LO.MOV", "HI.MOV");

                    } else {
                        downloadPath = file.path;
                        CCLog.e("Attention 不是双码流视频");
                    }
                }


                // The canonical-path check rejects names that resolve outside the target
                // directory, such as one containing "../". Such a file is skipped, and no message
                // is sent to the handler.
                File baseDir = new File((isDownloadImage ? CCKitUnit.PHOTO_DIR : CCKitUnit.VIDEO_DIR) + File.separator);
                if (!isInsideDir(baseDir, new File(path))) {
                    CCLog.e("download skipped, invalid file name:" + path);
                    continue;
                }

                saveFile = new File(path);

                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                CCLog.i("download localPath:" + path);

                URL url = new URL(downloadPath);

                CCLog.i("***Download path:" + file.path + ", size:" + file.size);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);// 设置连接超时为5秒
                conn.setRequestMethod("GET");// 设置请求方式为GET
                // Replaces any file already at path, so fetching a file again does not double it.
                outputStream = new FileOutputStream(saveFile);// 输出流
                conn.connect();
                int bytesDownloaded = 0;
                int bytesRead;
                int index = 0;
                String totalSize;
                // The progress value is in MB. For videos, total is file.size unchanged. For
                // images, total comes from the Content-Length header converted as bytes / 1024 /
                // 1024.
                if (!isDownloadImage) {
                    total = file.size;
                    totalSize = getFormatString(total);
                } else {
                    total = conn.getContentLength() * 1.0f / 1024f / 1024f;
                    totalSize = getFormatString(total);
                }
                bis = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
                while (!hasCancelled) {
                    bytesRead = bis.read(data);
                    if (bytesRead != -1) {
                        outputStream.write(data, 0, bytesRead);
                        bytesDownloaded += bytesRead;
                        index++;
                        // Images report after every chunk, videos after every fifth chunk (about 5
                        // KB). For example, 2.5 MB received of a 10 MB total gives percent 25.
                        // index and all report the file's position in the batch.
                        if (isDownloadImage || index >= 5) {
                            index = 0;
                            double value = bytesDownloaded * 1.0f / 1024f / 1024f;
                            bundle.putString("hasCompleted", getFormatString(value));
                            bundle.putString("total", totalSize);
                            bundle.putInt("percent", (int) (value * 100 / total));
                            bundle.putInt("index", i + 1);
                            bundle.putInt("all", list.size());
                            msg = handler.obtainMessage();
                            msg.what = 0;
                            // The bundle is reused across updates, so each message gets a copy;
                            // later puts would otherwise change messages still waiting in the
                            // queue.
                            msg.setData(new Bundle(bundle));
                            msg.sendToTarget();
                        }
                    } else {
                        break;
                    }

                }
                // Closes the stream and connection for this file and nulls the references, so the
                // finally block does not close them again.
                outputStream.flush();
                outputStream.close();
                outputStream = null;
                bis.close();
                bis = null;
                conn.disconnect();
                conn = null;
                //线程停止，删除文件
                if (hasCancelled) {
                    saveFile.delete();
                } else {
                    handler.obtainMessage(HANDLE_CODE_DONE, isDownloadImage ? 1 : 0, file.position).sendToTarget();
                    if (!isDownloadImage) {
                        // Uses the bitmap already held by the MediaFile if there is one; otherwise
                        // the thumbnail is fetched asynchronously and saved when it arrives.
                        if (file.bitmap == null) {
                            CCLog.i("***Download video bitmap == null");
                            requestVideoThumbnail(file);
                        } else {
                            saveVideoThumbnail(file.bitmap, file);
                        }
                    }
                    hasDownloaded = true;
                }
            }

        } catch (IOException e) {
            // Any IOException ends the whole batch. The flag is set so the finally block skips the
            // end message, the current file is deleted, and message 4 carries the error text under
            // "msg".
            e.printStackTrace();
            /**弹出提示框，文件下载失败，线程中断了，中断前需要删除svaFile文件*/
            hasCancelled = true;
            if (saveFile != null && saveFile.exists()) {
                saveFile.delete();
            }
            CCLog.i("-->download error:" + e.getMessage());
            bundle.putString("msg", e.getMessage());
            msg = handler.obtainMessage();
            msg.what = 4;
            msg.setData(new Bundle(bundle));
            msg.sendToTarget();
        } finally {
            // The end message is sent unless the run was cancelled or failed: 2 for a single-item
            // list, 1 otherwise. A stop for low space also reaches this point, so message 5 is
            // followed by 1 or 2.
            if (!hasCancelled) {
                if (list.size() == 1) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
            // Sent when at least one file completed, even if a later file was cancelled or failed.
            if (hasDownloaded) {
                //刷新本地界面文件夹
                handler.obtainMessage(HANDLE_CODE_UPDATE_LOCAL).sendToTarget();
            }
            try {
                // Releases whatever is still open when an exception skipped the per-file close.
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(bis);
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sets the flag; run notices it before the next file or after the current 1 KB read
     * returns.
     */
    public void stopThread() {
        hasCancelled = true;
    }

    private void requestVideoThumbnail(final MediaFile mediaFile) {
        // The query string is appended to the media path, and the cache mode forces a network
        // fetch. The result arrives through the callback on CCKit's queue. Failures and null
        // bitmaps leave no thumbnail.
        Request<Bitmap> request = CCKit.getInstance().createBitmapRequest(mediaFile.path + "?custom=1&cmd=4001");
        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(0, request, new OnResponseListener<Bitmap>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                CCLog.i("requestVideoThumbnail response");
                Bitmap bitmap = response.get();
                if (bitmap != null) {
                    saveVideoThumbnail(bitmap, mediaFile);
                }

            }

            @Override
            public void onFailed(int what, Response response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    private void saveVideoThumbnail(Bitmap bitmap, MediaFile file) {
        FileOutputStream fileOutputStream = null;
        try {
            String path;
            // The extension is matched against name but replaced in fullName; for example,
            // "clip.MP4" becomes "clip.jpg" in VIDEO_DIR. Names not matching the listed cases are
            // cut at their last dot.
            if (file.name.contains(".MOV")) {
                path = CCKitUnit.VIDEO_DIR + File.separator + file.fullName.replace(".MOV", ".jpg");
            } else if (file.name.contains(".MP4")) {
                path = CCKitUnit.VIDEO_DIR + File.separator + file.fullName.replace(".MP4", ".jpg");
            } else if (file.name.contains(".mp4")) {
                path = CCKitUnit.VIDEO_DIR + File.separator + file.fullName.replace(".mp4", ".jpg");
            } else if (file.name.contains(".TS")) {
                path = CCKitUnit.VIDEO_DIR + File.separator + file.fullName.replace(".TS", ".jpg");
            } else if (file.name.contains(".ts")) {
                path = CCKitUnit.VIDEO_DIR + File.separator + file.fullName.replace(".ts", ".jpg");
            } else {
                int dotIndex = file.fullName.lastIndexOf(".");
                path = CCKitUnit.VIDEO_DIR + File.separator + file.fullName.substring(0, dotIndex) + ".jpg";
            }
            // Uses the same containment check as the download path, so a thumbnail name cannot
            // escape VIDEO_DIR.
            if (!isInsideDir(new File(CCKitUnit.VIDEO_DIR + File.separator), new File(path))) {
                CCLog.e("thumbnail skipped, invalid file name:" + path);
                return;
            }
            fileOutputStream = new FileOutputStream(path);
            // Writes JPEG at quality 100; the stream is closed in the finally block even if
            // compress or flush fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator keeps a sibling such as
     * "/x/photos2/a" from matching the base "/x/photos".
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Truncates rather than rounds, to at most two decimals: 3.14159 gives "3.14", and 2.5 stays
     * "2.5" because only one digit follows the dot. A plain string with no dot is returned
     * unchanged.
     */
    private String getFormatString(double data) {
        int index;
        StringBuilder sb = new StringBuilder();
        String dataS = BigDecimal.valueOf(data).toPlainString();
        index = dataS.indexOf(".");
        if (index != -1) {
            if (dataS.length() >= index + 3) {
                sb.append(dataS.substring(0, index));
                sb.append(dataS.substring(index, index + 3));
            } else {
                sb.append(dataS.substring(0, index));
                sb.append(dataS.substring(index, index + 2));
            }
        } else {
            sb.append(dataS);
        }
        return sb.toString();
    }
}
