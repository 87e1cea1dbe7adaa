package wj.pinke;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.ArrayList;

//将URL映射为缓存资源

public class AsyncImageLoader {
  public static AsyncImageLoader g_asyncImageLoader = null;
  private String cachePath = null;        //下载文件存储目录(SD卡)
  private volatile boolean mIsTaskStop = false;    //下载任务是否停止
  private volatile boolean mIsTaskPause = false;    //下载任务是否暂停
  private HttpDownloader httpDownloader;  //下载设备
  ArrayList<ImageDownloadItem> downloadTaskList = null; //下载任务集合(UI线程与下载线程共用, 以本对象加锁)
  boolean isDownloadTaskRun = false; //主下载线程是否在运行

  volatile boolean isHandlerProcessDownload = false; //UI线程是否尚未处理完下载结果

  //handler对象，用来和主UI线程交互  
  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // obj is the finished task. On failure its bitmap is null, and that null is passed to the
      // main view and to every attached view.
      if (msg.what == 0) {
        ImageDownloadItem item = (ImageDownloadItem) msg.obj;
        item.imageView.setImageBitmap(item.bitmap);

        if (item.sameItems != null) {
          for (int i = 0; i < item.sameItems.size(); i++) {
            SameDownloadItem sameitem = item.sameItems.get(i);
            sameitem.imageView.setImageBitmap(item.bitmap);
          }
        }
        // Clearing this lets the download thread stop waiting and remove the list head.
        isHandlerProcessDownload = false;
      }
    }

  };

  public AsyncImageLoader() {
    httpDownloader = new HttpDownloader();
    downloadTaskList = new ArrayList<ImageDownloadItem>();
    cachePath = FileUtils.APPDIR + FileUtils.IMAGE_CACHE_DIR;
  }

  /**
   * 停止所有进行中的任务
   */
  public void StopAllTasks() {
    mIsTaskStop = true;
  }

  /**
   * 暂停下载
   */
  public void PauseAllTasks(boolean isPause) {
    System.out.println("AsyncImage: set pause: " + isPause);
    mIsTaskPause = isPause;
  }

  /**
   * 清除当前实例的图像缓存
   */
  public void ClearImageCache() {

  }

  /**
   * 清除SD卡中的图像缓存(磁盘中的缓存)
   */
  public void ClearImageSDCache() {
    FileUtils.delSDDirFiles(cachePath);
  }

  /**
   * 加载图像(调用之前首先检测是否有缓存)
    * @param imageView 输出的图像控件
    * @param url URL路径
   */
  public synchronized boolean loadBitmap(ImageView imageView, String url) {
    // URLs shorter than 5 characters are rejected without queuing anything.
    if (url == null || url.length() < 5) {
      return false;
    }

    //转换为文件名
    String filename = MakeFileNameFromUrl(url);

    //优先检测文件是否存在
    boolean isexit = FileUtils.isFileExist(cachePath + filename);
    if (!isexit) {

      //检测当前任务队列(同一下载需求只下载一次， 减少开销)
      for (int i = 0; i < downloadTaskList.size(); i++) {
        ImageDownloadItem item = downloadTaskList.get(i);
        // A request for a URL that is already queued only attaches its view to that task, so each
        // URL is downloaded once.
        if (url.equals(item.url)) {
          //说明有相同的任务在列表中
          //将当前的下载项目加入此任务的项目列表中
          //在任务完成时，一起更新显示

          if (item.sameItems == null) {
            item.sameItems = new ArrayList<SameDownloadItem>();
          }

          SameDownloadItem sameitem = new SameDownloadItem();
          sameitem.imageView = imageView;
          item.sameItems.add(sameitem);
          return true;
        }
      }

      //将项目加入下载列表
      ImageDownloadItem item = new ImageDownloadItem();
      item.url = url;
      item.cachename = filename;
      item.imageView = imageView;

      downloadTaskList.add(item);

      //下载请求(单一线程下载)
      StartDownload();
      return true;

    } else {
      //如果有，则读取本地图片信息，加载图像
      Bitmap bitmap = FileUtils.ReadPictureFromSD(FileUtils.getSDPATH() + cachePath + filename, 0);
      if (bitmap != null) {

        imageView.setImageBitmap(bitmap);
        return true;
      }
    }

    // Reached when the cached file exists but no bitmap could be read from it.
    return false;
  }

  /**
   * 开始下载服务(注意同一时刻只能存在一个主下载进程)
   */
  private void StartDownload() {
    //在开始前检测当前是否存在正在运行的下载线程
    if (isDownloadTaskRun) {
      //如果有，则跳出
      return;
    }
    System.out.println("AsyncImage: start download.");
    //没有，则通过下载队列来进行下载
    isDownloadTaskRun = true;
    new Thread() {
      @Override
      public void run() {

        try {
          //开始下载前延时
          Thread.sleep(200);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }

        // The loop also picks up items added while it runs. A stop leaves the remaining items in
        // the list, and a pause polls once a second.
        while (downloadTaskList.size() > 0) {
          //循环内加入结束检测
          if (mIsTaskStop) {
            //任务停止
            break;
          }

          //暂停检测
          while (mIsTaskPause) {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e1) {
              e1.printStackTrace();
            }
          }
          ImageDownloadItem task;
          synchronized (AsyncImageLoader.this) {
            task = downloadTaskList.get(0);
          }

          //下载文件(同步下载)
          boolean result = httpDownloader.downloadFileToSD(task.url, cachePath, task.cachename);
          // This is set before the message is sent, so the handler's reset to false cannot be
          // overwritten by it.
          isHandlerProcessDownload = true;
          Bitmap retbitmap = null;

          //下载成功后读取图像信息
          if (result) {
            Bitmap tempbitmap = FileUtils.ReadPictureFromSD(FileUtils.getSDPATH() + cachePath + task.cachename, 0);
            if (tempbitmap != null) {
              retbitmap = tempbitmap;
            }
          }

          //在下载完成的情况下 更新数据
          if (retbitmap != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = 1; //成功
            // The task itself goes with the message, so the handler updates its views even if the
            // wait below runs out and the task has left the list by then.
            task.bitmap = retbitmap;
            msg.obj = task; //要修改的对象
            handler.sendMessage(msg);
          } else {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = 0;
            msg.obj = task;
            handler.sendMessage(msg);
          }
          //等待UI线程处理下载结果(最多约2秒)
          int ii = 20;
          while (ii > 0) {
            ii--;
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            if (!isHandlerProcessDownload) {
              break;
            }
          }

          //移除当前下载列表中的对象
          synchronized (AsyncImageLoader.this) {
            downloadTaskList.remove(0);
          }

        }

        // Once reset, the next queued request starts a new thread. A request queued after the
        // loop's last check is started here.
        synchronized (AsyncImageLoader.this) {
          isDownloadTaskRun = false;
          if (!mIsTaskStop && downloadTaskList.size() > 0) {
            StartDownload();
          }
        }
        System.out.println("AsyncImage: finish download.");
      }
    }.start();
  }

  /**
   * 通过URL地址形成文件名(hash值来区分文件)
    * @param url URL地址
    * @return 文件名
   */
  private String MakeFileNameFromUrl(String url) {
    //将URL变为字节数组
    byte[] bytesFile = url.getBytes();

    //获取HASH缓冲区
    byte[] bytesHash = FileUtils.GetHashValue(bytesFile);

    //将缓冲区转换为字符串
    return FileUtils.getHexString(bytesHash);
  }

  class ImageDownloadItem {
    String url;
    ImageView imageView;
    String cachename;
    Bitmap bitmap = null;
    ArrayList<SameDownloadItem> sameItems = null;
  }

  class SameDownloadItem {
    ImageView imageView;
  }

}
