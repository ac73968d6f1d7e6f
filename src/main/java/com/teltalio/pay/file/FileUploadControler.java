/*
 * Runs file uploads on a fixed pool of three worker threads and relays their progress to one
 * UploadListener on the thread that built the Handler. Each FileUploader callback is packed into a
 * Message, with a STATE tag in obj and the file path and figures in its data Bundle; handleMessage
 * unpacks it and calls mUploadListener. The single instance comes from getInstance, the listener
 * can be set or replaced at any time through setUploadListener, and uploadFile only queues work.
 * Events that arrive while no listener is set are dropped.
 */
package com.teltalio.pay.file;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileUploadControler
{
    /**
     * Tag carried in Message.obj so handleMessage knows which listener method to call and which
     * Bundle keys to read.
     */
    public static enum STATE
    {
        START, UPLOADING, COMPELETE, ERROR;
    }

    /**
     * These methods run on the thread whose Looper the Handler is bound to, not on the upload
     * threads.
     */
    public static abstract interface UploadListener
    {
        // 文件传输开始
        public abstract void onStart(String filePath, long fileSize);

        // 文件传输大小
        public abstract void onTransferred(String filePath, long size);

        // 文件传输完成
        public abstract void onCompelete(String filePath, String result);

        // 文件传输错误
        public abstract void onError(String filePath, String error);

    }

    /**
     * Fixed pool of threadNum workers; uploads beyond three wait in the executor's queue until a
     * worker frees up.
     */
    private Executor pool;
    private final int threadNum = 3;
    private Handler handler;
    /**
     * Adapter given to every FileUploader; its methods run on pool threads and only post messages.
     */
    private FileUploader.FileUploadListener uploadListener;
    /**
     * Receiver of the relayed events, read on the Handler's thread; null means events are
     * discarded.
     */
    private UploadListener mUploadListener;
    private static FileUploadControler instance;
    /**
     * Bundle key for the file path, shared by all four event types so concurrent uploads can be
     * told apart.
     */
    private final String UPLOADFILE_PATH = "filepath";

    private FileUploadControler()
    {
        // These callbacks run on worker threads, so instead of calling mUploadListener directly
        // they hand each event to the Handler.
        uploadListener = new FileUploader.FileUploadListener()
        {

            @Override
            public void onUploading(String filePath, long size)
            {
                // getData creates the message's Bundle on first use, so putLong and putString need
                // no setup.
                Message msg = new Message();
                msg.obj = STATE.UPLOADING;
                msg.getData().putLong("size", size);
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                // handler is assigned further down, but callbacks fire only after uploadFile runs,
                // by which time the constructor has finished.
                handler.sendMessage(msg);
            }

            @Override
            public void onStart(String filePath, long fileSize)
            {
                Message msg = new Message();
                msg.obj = STATE.START;
                msg.getData().putLong("fileSize", fileSize);
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String filePath, String error)
            {
                Message msg = new Message();
                msg.obj = STATE.ERROR;
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                msg.getData().putString("error", error);
                handler.sendMessage(msg);
            }

            @Override
            public void onCompelete(String filePath, String result)
            {
                Message msg = new Message();
                msg.obj = STATE.COMPELETE;
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                msg.getData().putString("result", result);
                handler.sendMessage(msg);
            }
        };
        // The no-argument Handler binds to the Looper of the constructing thread; on a thread
        // without one this throws, so the instance must first be created on a Looper thread such
        // as the main thread.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                String filePath = msg.getData().getString(UPLOADFILE_PATH);
                // Every message comes from the four callbacks above, so obj is always a STATE.
                switch ((STATE) msg.obj)
                {
                    case START:
                        long max = msg.getData().getLong("fileSize");
                        // Checked per event, so swapping or clearing the listener mid-upload takes
                        // effect at the next message.
                        if (mUploadListener != null)
                        {
                            mUploadListener.onStart(filePath, max);
                        }
                        break;
                    case UPLOADING:
                        if (mUploadListener != null)
                        {
                            mUploadListener.onTransferred(filePath, msg.getData().getLong("size"));
                        }
                        break;
                    case COMPELETE:
                        String result = msg.getData().getString("result");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onCompelete(filePath, result);
                        }
                        break;
                    case ERROR:
                        String error = msg.getData().getString("error");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onError(filePath, error);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        pool = Executors.newFixedThreadPool(threadNum);
    }

    /**
     * The constructor getInstance uses; the Context is neither stored nor read, and the setup
     * matches the no-argument constructor.
     */
    private FileUploadControler(Context context)
    {
        // Same worker-to-Handler adapter as in the no-argument constructor.
        uploadListener = new FileUploader.FileUploadListener()
        {

            @Override
            public void onUploading(String filePath, long size)
            {
                Message msg = new Message();
                msg.obj = STATE.UPLOADING;
                msg.getData().putLong("size", size);
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                handler.sendMessage(msg);
            }

            @Override
            public void onStart(String filePath, long fileSize)
            {
                Message msg = new Message();
                msg.obj = STATE.START;
                msg.getData().putLong("fileSize", fileSize);
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String filePath, String error)
            {
                Message msg = new Message();
                msg.obj = STATE.ERROR;
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                msg.getData().putString("error", error);
                handler.sendMessage(msg);
            }

            @Override
            public void onCompelete(String filePath, String result)
            {
                Message msg = new Message();
                msg.obj = STATE.COMPELETE;
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                msg.getData().putString("result", result);
                handler.sendMessage(msg);
            }
        };
        // Same Handler as above, with the same Looper requirement.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                String filePath = msg.getData().getString(UPLOADFILE_PATH);
                switch ((STATE) msg.obj)
                {
                    case START:
                        long max = msg.getData().getLong("fileSize");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onStart(filePath, max);
                        }
                        break;
                    case UPLOADING:
                        if (mUploadListener != null)
                        {
                            mUploadListener.onTransferred(filePath, msg.getData().getLong("size"));
                        }
                        break;
                    case COMPELETE:
                        String result = msg.getData().getString("result");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onCompelete(filePath, result);
                        }
                        break;
                    case ERROR:
                        String error = msg.getData().getString("error");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onError(filePath, error);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        pool = Executors.newFixedThreadPool(threadNum);
    }

    /**
     * Like the other constructors but also installs the given listener; the parameter shadows the
     * field, hence this. on the adapter assignment.
     */
    private FileUploadControler(UploadListener uploadListener)
    {
        this.uploadListener = new FileUploader.FileUploadListener()
        {

            @Override
            public void onUploading(String filePath, long size)
            {
                Message msg = new Message();
                msg.obj = STATE.UPLOADING;
                msg.getData().putLong("size", size);
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                handler.sendMessage(msg);
            }

            @Override
            public void onStart(String filePath, long fileSize)
            {
                Message msg = new Message();
                msg.obj = STATE.START;
                msg.getData().putLong("fileSize", fileSize);
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String filePath, String error)
            {
                Message msg = new Message();
                msg.obj = STATE.ERROR;
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                msg.getData().putString("error", error);
                handler.sendMessage(msg);
            }

            @Override
            public void onCompelete(String filePath, String result)
            {
                Message msg = new Message();
                msg.obj = STATE.COMPELETE;
                msg.getData().putString(UPLOADFILE_PATH, filePath);
                msg.getData().putString("result", result);
                handler.sendMessage(msg);
            }
        };
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                String filePath = msg.getData().getString(UPLOADFILE_PATH);
                switch ((STATE) msg.obj)
                {
                    case START:
                        long max = msg.getData().getLong("fileSize");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onStart(filePath, max);
                        }
                        break;
                    case UPLOADING:
                        if (mUploadListener != null)
                        {
                            mUploadListener.onTransferred(filePath, msg.getData().getLong("size"));
                        }
                        break;
                    case COMPELETE:
                        String result = msg.getData().getString("result");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onCompelete(filePath, result);
                        }
                        break;
                    case ERROR:
                        String error = msg.getData().getString("error");
                        if (mUploadListener != null)
                        {
                            mUploadListener.onError(filePath, error);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        pool = Executors.newFixedThreadPool(threadNum);
        // Assigned after the pool exists; this is the only constructor that sets a listener up
        // front.
        mUploadListener = uploadListener;
    }

    /**
     * The first call fixes the thread the Handler binds to and ignores the Context; later calls
     * return the same instance.
     */
    public static FileUploadControler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FileUploadControler(context);
        }
        return instance;
    }

    /**
     * One listener serves all uploads at once; the filePath argument of each callback identifies
     * which upload an event belongs to.
     */
    public void setUploadListener(UploadListener uploadListener)
    {
        mUploadListener = uploadListener;
    }

    public void uploadFile(String url, String filePath, Map<String, Object> params)
    {
        // Returns at once; the FileUploader runs on a pool thread and reports through
        // uploadListener, so results arrive only via callbacks.
        pool.execute(new FileUploader(url, filePath, params, uploadListener));
    }

}
