/*
 * Loads a song catalogue from the "cgzq" bucket of an OSS store and caches picked songs on the
 * device. init stores the Application, builds the OSS client with credentials from the app's
 * account/ossToken endpoint, and starts listAllOssFile. That method creates one Category per entry
 * of the parallel static arrays and starts an async listing for each. Each successful listing
 * fills that category's map and raises loadedNumber, and the fifth success sets isMusicLoaded and
 * posts MusicLoadedEvent. randByCategory and randOne pick from those maps, so they depend on the
 * listings having finished, and download saves an object under getPathByName.
 */
package com.syvavel.cgzq.utils;

import android.app.Application;

import com.privetra.microtalk.exception.ExceptionUtils;
import com.privetra.microtalk.utils.LogUtils;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.syvavel.cgzq.config.Config;
import com.syvavel.cgzq.event.MusicLoadedEvent;
import com.syvavel.cgzq.model.Category;
import com.syvavel.cgzq.model.OssObject;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class OssUtils {
    static Application application;
    static OSS ossClient;
    /**
     * Counts only successful listings; onFailure never raises it, so one failed category leaves
     * isMusicLoaded false and the event is never posted.
     */
    public static volatile int loadedNumber = 0;
    public static volatile boolean isMusicLoaded = false;
    /**
     * Filled on the calling thread by listAllOssFile, while each Category's map is filled later
     * from the OSS callbacks.
     */
    public static List<Category> ossCategoryObjects = new LinkedList<>();

    /**
     * The names, banners, tips and totals are parallel arrays read with the same index i, which
     * also becomes category_id, so all five must keep the same length and order.
     */
    static String[] categroies = new String[]{"粤语", "经典", "国语", "女声", "男声"};
    static String[] categroies_url = new String[]{"http://www.media-host.example/cgzq/category/yule.png", "http://www.media-host.example/cgzq/category/shenghuo.png", "http://www.media-host.example/cgzq/category/yinyue.png", "http://www.media-host.example/cgzq/category/woman.png", "http://www.media-host.example/cgzq/category/man.png"};

    /**
     * Copied as-is into each Category's answer_total and question_total; nothing here derives or
     * updates them.
     */
    static int[] categroies_answer_total = new int[]{32000, 21000, 12000, 24000, 31000};
    static int[] categroies_question_total = new int[]{2100, 1900, 1000, 8900, 1700};
    static String[] categroies_tips = new String[]{"陪你走尽漫漫人生路", "怀旧经典，90后躲不过的回忆杀", "那些年mp3里的单曲循环", "无法忘却曾经女神的声音", "重拾记忆你的流金岁月"};

    public static void init(Application application) {
        OssUtils.application = application;
        String stsServer = Config.NETWORK.INSTANCE.getBASE_URL() + "account/ossToken"; // stsServer是您的STS（Security Token Service）服务器地址
        LogUtils.INSTANCE.d("OssUtils stsServer => " + stsServer);
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);
        // The endpoint can be overridden by a JVM system property, and otherwise the Hangzhou
        // default is used.
        String endpoint = System.getProperty("cgzq.oss_endpoint", "https://oss-cn-hangzhou.aliyuncs.com");  // 完整的请求URL，包括region信息
        ossClient = new OSSClient(application, endpoint, credentialProvider);
        // Runs last because listOssFileByDir calls ossClient, which must already be assigned.
        listAllOssFile();
    }


    /**
     * Compares names case-insensitively and keeps scanning, so with duplicate names the last match
     * wins, and null comes back when none matches. Math.random() times length, cast to int, gives
     * an index from 0 to length-1; for 3 songs that is 0, 1 or 2. An empty map makes values empty
     * and the indexing throws ArrayIndexOutOfBoundsException.
     */
    public static OssObject randByCategory(String category_name) {
        OssObject ossObject = null;
        for (Category category : ossCategoryObjects) {
            if (category.category_name.equalsIgnoreCase(category_name)) {
                Object[] values = category.ossObjects.values().toArray();
                LogUtils.INSTANCE.d("randByCategory " + category_name + ", size " + category.ossObjects.size());
                ossObject = (OssObject) values[(int) (Math.random() * values.length)];
            }
        }
        return ossObject;
    }

    /**
     * Picks a category uniformly, then a song uniformly within it. An empty category list makes
     * get(0) throw, and a category whose map is still empty makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static OssObject randOne() {
        int category_index = (int) (Math.random() * ossCategoryObjects.size());
        Category category = ossCategoryObjects.get(category_index);
        Random random = new Random();
        Object[] values = category.ossObjects.values().toArray();
        OssObject ossObject = (OssObject) values[random.nextInt(values.length)];
        return ossObject;
    }

    public interface DownloadCallback {
        void onFinish();
    }


    /**
     * Each Category is appended right after its listing is started, before results arrive, so the
     * list can hold categories whose maps are still empty.
     */
    private static void listAllOssFile() {
        for (int i = 0; i < categroies.length; i++) {
            Category ossCategoryObject = new Category();
            ossCategoryObject.category_banner = categroies_url[i];
            ossCategoryObject.category_name = categroies[i];
            ossCategoryObject.category_id = String.valueOf(i);
            ossCategoryObject.tips = categroies_tips[i];
            ossCategoryObject.question_total = categroies_question_total[i];
            ossCategoryObject.ossObjects = new HashMap<>();
            ossCategoryObject.answer_total = categroies_answer_total[i];

            listOssFileByDir(categroies[i], ossCategoryObject);
            ossCategoryObjects.add(ossCategoryObject);
            LogUtils.INSTANCE.d("OssUtils ossCategoryObjects => " + ossCategoryObjects);
        }
    }

    /**
     * bucketName is only logged. The request targets bucket "cgzq" with prefix dir + "/" and
     * delimiter "/", so only objects directly inside that folder come back. It asks for at most
     * 500 keys and never follows up with a second page.
     */
    private static void listOssFileByDir(String dir, Category ossCategoryObject) {
        String bucketName = "cgzq/" + dir;
        LogUtils.INSTANCE.d("OssUtils bucketName => " + bucketName);
        ListObjectsRequest listObjects = new ListObjectsRequest("cgzq");
        listObjects.setMaxKeys(500);
        listObjects.setPrefix(dir + "/"); //单独取某个目录的信息
        listObjects.setDelimiter("/");
        // 异步获取ListObjects。
        ossClient.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                LogUtils.INSTANCE.d("OssUtils objectSummary size => " + result.getObjectSummaries().size());
                for (OSSObjectSummary objectSummary : result.getObjectSummaries()) {
                    OssObject ossObject = new OssObject();
                    ossObject.name = objectSummary.getKey();
                    // downloadPath is set before the folder check, but only entries that pass that
                    // check are stored.
                    ossObject.downloadPath = getPathByName(ossObject.name);
                    // Skips the folder placeholder key itself, for example "dir/", so only file
                    // keys such as "dir/a.mp3" enter the map, keyed by full key.
                    if (ossObject.name.charAt(ossObject.name.length() - 1) != '/') {
                        LogUtils.INSTANCE.d("OssUtils objectSummary => " + objectSummary.getKey());
                        ossCategoryObject.ossObjects.put(ossObject.name, ossObject);
                    }
                }
                // Callbacks can run on different threads, so the increment and the check share the
                // class lock. The literal 5 equals the number of categories and must change with
                // the arrays.
                synchronized (OssUtils.class) {
                    loadedNumber++;
                    if (loadedNumber == 5) {
                        LogUtils.INSTANCE.d("OssUtils send MusicLoadedEvent => ");
                        isMusicLoaded = true;
                        EventBus.getDefault().post(new MusicLoadedEvent());
                    }
                }
            }
            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtils.INSTANCE.d("OssUtils failed => " + clientException + "," + serviceException);
                // 请求异常。
                if (clientException != null) {
                    LogUtils.INSTANCE.d("OssUtils clientException => " + ExceptionUtils.getStackTraceAsString(clientException));
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    LogUtils.INSTANCE.d("OssUtils serviceException => " + serviceException);
                }
            }
        });
    }


    /**
     * Reads the whole object into memory, then writes it to getPathByName(name). onFinish runs
     * only on the write path, also when the read or the write fails: not when length is 0, not
     * when the file already exists, and not on request failure.
     */
    public static void download(String name, DownloadCallback downloadCallback) {
        // 构造下载文件请求。
        GetObjectRequest get = new GetObjectRequest("cgzq", name);
        ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                long length = result.getContentLength();
                LogUtils.INSTANCE.d("OssUtils download length => " + length);
                if (length > 0) {
                    // The whole object is held in one array sized from the reported content
                    // length.
                    byte[] buffer = new byte[(int) length];
                    int readCount = 0;
                    // read may return fewer bytes than asked for, so the loop keeps going until
                    // the buffer is full, the stream ends (-1) or the read fails.
                    while (readCount < length) {
                        try {
                            int read = result.getObjectContent().read(buffer, readCount, (int) length - readCount);
                            if (read < 0) break;
                            readCount += read;
                        } catch (Exception e) {
                            LogUtils.INSTANCE.d("OssUtils write exception " + ExceptionUtils.getStackTraceAsString(e));
                            OSSLog.logInfo(e.toString());
                            break;
                        }

                    }
                    try {
                        // The stream is closed whether the read loop ended normally or broke on an
                        // error.
                        result.getObjectContent().close();
                    } catch (Exception e) {
                        OSSLog.logInfo(e.toString());
                    }
                    try {
                        // A short read caches nothing and ends as a failed write does.
                        if (readCount < length) throw new EOFException("OssUtils read " + readCount + " of " + length);
                        String savePath = getPathByName(name);
                        LogUtils.INSTANCE.d("OssUtils savePath => " + savePath);
                        File file = new File(savePath);
                        if (file.exists()) {
                            return;
                        }
                        // Keys contain folders, so the folder part becomes a subdirectory of the
                        // cache and is created before the file.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        // Opens the same path again and overwrites the empty file created above
                        // with the buffer.
                        try (FileOutputStream fout = new FileOutputStream(getPathByName(name))) {
                            fout.write(buffer);
                        }
                        LogUtils.INSTANCE.d("OssUtils write success");
                        downloadCallback.onFinish();
                    } catch (Exception e) {
                        LogUtils.INSTANCE.d("OssUtils write exception => " + ExceptionUtils.getStackTraceAsString(e));
                        downloadCallback.onFinish();
                        OSSLog.logInfo(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {

            }
        });
    }

    /**
     * Appends the key to the external cache directory, so "dir/a.mp3" becomes "<cache>/dir/a.mp3".
     * It reads application, so init must have run first.
     */
    public static String getPathByName(String name) {
        return application.getExternalCacheDir() + "/" + name;
    }

}
