/*
 * Gets four frame packs (puzzle, coffee, fun photo, magazine) as zip archives and unpacks each
 * into one shared cache directory named downloadedframes. Each load method first looks for already
 * extracted frames. If any exist, it reports success at once on the calling thread; if not, it
 * starts a DownloadTask. The task fetches the zip on a background thread, reports percent
 * progress, unpacks the archive next to it and reports the result. Either path passes the listener
 * the downloadedframes directory, and the get methods then list the frames and thumbnails below
 * it.
 */
package com.km.funphotoeffects.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FrameDownloader {
    /**
     * Each zip path sits directly in the downloadedframes directory; as a side effect, building
     * the path creates that directory.
     */
    private File getPuzzleZipFile(Context context) {
        File zipFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "downloadedframes",
                "PuzzleFrames.zip");
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        return zipFile;
    }

    private File getCoffeeZipFile(Context context) {
        File zipFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "downloadedframes",
                "CoffeePhotos.zip");
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        return zipFile;
    }

    private File getFunZipFile(Context context) {
        File zipFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "downloadedframes",
                "FunPhotos.zip");
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        return zipFile;
    }

    private File getMagazineZipFile(Context context) {
        File zipFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "downloadedframes",
                "FunnyMagazine.zip");
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        return zipFile;
    }

    public File getMagazineFrame(Context context, int index) {
        File[] frames = getMagazineFrames(context);
        // Returns null when there are no frames or the index is past the end; a negative index
        // throws ArrayIndexOutOfBoundsException.
        if (frames != null && frames.length > index) {
            return frames[index];
        }

        return null;
    }

    /** The frame server's base URL; the system property frames.server points the downloads elsewhere. */
    private static String getServerUrl() {
        return System.getProperty("frames.server", "http://assets.photoframes.example");
    }

    /****************  Puzzle Frames  ****************/
    public void loadPuzzleFrames(Context context, DownloadListener listener, boolean showProgress) {
        // If extracted frames are present, onSuccess runs at once on the calling thread, with no
        // progress calls and no dialog.
        File[] puzzleFrames = getPuzzleFrames(context);
        if (puzzleFrames != null && puzzleFrames.length > 0) {
            listener.onSuccess(getPuzzleZipFile(context).getParentFile().getPath());
        } else {
            DownloadTask downloadTask = new DownloadTask(context, listener, showProgress, getPuzzleZipFile(context));
            downloadTask.execute(getServerUrl() + "/PuzzleFrames.zip");
        }
    }

    public File[] getPuzzleFrames(Context context) {
        // Expects the archive to unpack into PuzzleFrames/frames. The method returns null, not an
        // empty array, when that folder is missing or empty. File.listFiles promises no order, so
        // index-based lookups get whichever file is listed at that position.
        File puzzleFramesFile = new File(getPuzzleZipFile(context).getParentFile().getPath() + File.separatorChar +
                "PuzzleFrames", "frames");
        if (puzzleFramesFile.exists()) {
            File[] puzzleFrames = puzzleFramesFile.listFiles();
            if (puzzleFrames != null && puzzleFrames.length > 0) {
                return puzzleFrames;
            }
        }

        return null;
    }

    public File getPuzzleFrame(Context context, int index) {
        File[] frames = getPuzzleFrames(context);
        if (frames != null && frames.length > index) {
            return frames[index];
        }

        return null;
    }

    public File[] getPuzzleThumbnails(Context context) {
        File thumbnailFile = new File(getPuzzleZipFile(context).getParentFile().getPath() + File.separatorChar +
                "PuzzleFrames", "thumbnails");
        if (thumbnailFile.exists()) {
            File[] puzzleThumbs = thumbnailFile.listFiles();
            if (puzzleThumbs != null && puzzleThumbs.length > 0) {
                return puzzleThumbs;
            }
        }

        return null;
    }

    /****************  Coffee Frames  ****************/
    public void loadCoffeePhotos(Context context, DownloadListener listener, boolean showProgress) {
        File[] coffeeFrames = getCoffeeFrames(context);
        if (coffeeFrames != null && coffeeFrames.length > 0) {
            listener.onSuccess(getCoffeeZipFile(context).getParentFile().getPath());
        } else {
            DownloadTask downloadTask = new DownloadTask(context, listener, showProgress, getCoffeeZipFile(context));
            downloadTask.execute(getServerUrl() + "/CoffeePhotos.zip");
        }
    }

    public File[] getCoffeeFrames(Context context) {
        // Goes through the puzzle zip's parent, which is the same downloadedframes directory. The
        // folder names here are capitalized (Frames, Thumbnails), so they must match the archive's
        // case on case-sensitive storage.
        File coffeeFramesFile = new File(getPuzzleZipFile(context).getParentFile().getPath() +
                File.separatorChar + "CoffeePhotos", "Frames");
        if (coffeeFramesFile.exists()) {
            File[] coffeeFrames = coffeeFramesFile.listFiles();
            if (coffeeFrames != null && coffeeFrames.length > 0) {
                return coffeeFrames;
            }
        }

        return null;
    }

    public File getCoffeeFrame(Context context, int index) {
        File[] frames = getCoffeeFrames(context);
        if (frames != null && frames.length > index) {
            return frames[index];
        }

        return null;
    }

    public File[] getCoffeeThumbnails(Context context) {
        File thumbnailFile = new File(getPuzzleZipFile(context).getParentFile().getPath() + File.separatorChar +
                "CoffeePhotos", "Thumbnails");
        if (thumbnailFile.exists()) {
            File[] coffeeThumbnails = thumbnailFile.listFiles();
            if (coffeeThumbnails != null && coffeeThumbnails.length > 0) {
                return coffeeThumbnails;
            }
        }

        return null;
    }

    /****************  Fun Frames  ****************/
    public void loadFunPhotos(Context context, DownloadListener listener, boolean showProgress) {
        File[] funPhotos = getFunPhotoFrames(context);
        if (funPhotos != null && funPhotos.length > 0) {
            listener.onSuccess(getFunZipFile(context).getParentFile().getPath());
        } else {
            DownloadTask downloadTask = new DownloadTask(context, listener, showProgress, getFunZipFile(context));
            // The request names FunPhoto.zip while the local file is FunPhotos.zip. The checked
            // folder FunPhoto/Frames comes from the archive's contents, not from either file name.
            downloadTask.execute(getServerUrl() + "/FunPhoto.zip");
        }
    }

    public File[] getFunPhotoFrames(Context context) {
        File funPhotoFramesDir = new File(getPuzzleZipFile(context).getParentFile().getPath() + File.separatorChar +
                "FunPhoto", "Frames");
        if (funPhotoFramesDir.exists()) {
            File[] funPhotoFrames = funPhotoFramesDir.listFiles();
            if (funPhotoFrames != null && funPhotoFrames.length > 0) {
                return funPhotoFrames;
            }
        }

        return null;
    }

    public File getFunPhotoFrame(Context context, int index) {
        File[] frames = getFunPhotoFrames(context);
        if (frames != null && frames.length > index) {
            return frames[index];
        }

        return null;
    }

    public File[] getFunPhotoThumbnails(Context context) {
        File thumbnailFile = new File(getPuzzleZipFile(context).getParentFile().getPath() + File.separatorChar +
                "FunPhoto", "Thumbnails");
        if (thumbnailFile.exists()) {
            File[] funPhotoThumbnails = thumbnailFile.listFiles();
            if (funPhotoThumbnails != null && funPhotoThumbnails.length > 0) {
                return funPhotoThumbnails;
            }
        }

        return null;
    }

    /****************  Magazine  ****************/
    public void loadMagazine(Context context, DownloadListener listener, boolean showProgress) {
        File[] magazineFrames = getMagazineFrames(context);
        if (magazineFrames != null && magazineFrames.length > 0) {
            listener.onSuccess(getMagazineZipFile(context).getParentFile().getPath());
        } else {
            DownloadTask downloadTask = new DownloadTask(context, listener, showProgress, getMagazineZipFile(context));
            // The magazine pack is fetched from the funnyphotoeffects path of the server rather
            // than from the server root.
            downloadTask.execute(getServerUrl() + "/funnyphotoeffects/FunnyMagazine.zip");
        }
    }

    public File[] getMagazineFrames(Context context) {
        File magazineFramesDir = new File(getMagazineZipFile(context).getParentFile().getPath() + File.separatorChar +
                "FunnyMagazine", "Frames");
        if (magazineFramesDir.exists()) {
            File[] magazineFrames = magazineFramesDir.listFiles();
            if (magazineFrames != null && magazineFrames.length > 0) {
                return magazineFrames;
            }
        }

        return null;
    }

    public File[] getMagazineThumbnails(Context context) {
        File thumbnailFile = new File(getMagazineZipFile(context).getParentFile().getPath() + File.separatorChar +
                "FunnyMagazine", "Thumbnails");
        if (thumbnailFile.exists()) {
            File[] magazineThumbnails = thumbnailFile.listFiles();
            if (magazineThumbnails != null && magazineThumbnails.length > 0) {
                return magazineThumbnails;
            }
        }

        return null;
    }

    /**
     * A download started by DownloadTask ends in exactly one of onSuccess, onFailure or
     * onNoNetwork, and those run on the UI thread. onProgress receives a percent from 0 to 100
     * only while the server reports a content length.
     */
    public interface DownloadListener {
        public void onProgress(int value);

        public void onSuccess(String destinationPath);

        public void onFailure();

        public void onNoNetwork();
    }

    /**
     * One task per load call, because an AsyncTask can be executed only once. It keeps the target
     * zip file and the listener for the whole run.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private File targetFile;
        private Context context;
        private DownloadListener listener;
        private ProgressDialog progressDialog;
        private boolean showProgress = false;
        /**
         * Set only on the background thread when no network is found. onPostExecute reads it to
         * choose onNoNetwork over onFailure.
         */
        private boolean noNetwork = false;

        public DownloadTask(Context context, DownloadListener listener, boolean showProgress, File zipFile) {
            this.targetFile = zipFile;
            this.context = context;
            this.listener = listener;
            this.showProgress = showProgress;
            // The dialog exists only when showProgress is true. It cannot be cancelled, and its
            // horizontal bar takes the same percent values that onProgress gets.
            if (this.showProgress) {
                progressDialog = new ProgressDialog(this.context);
                progressDialog.setMessage("Downloading...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
            }
        }

        private void unzip(File source, File dest) throws IOException {
            try (ZipInputStream zin = new ZipInputStream(new FileInputStream(source))) {
                ZipEntry ze = null;
                String destPath = dest.getPath() + File.separatorChar;
                byte[] buffer = new byte[4096];

                File dir = null;
                // Entries are read in archive order. For a file entry, zin.read returns -1 at the
                // end of that entry, not at the end of the archive.
                while ((ze = zin.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        dir = new File(destPath, ze.getName());
                        // Directory entries that resolve outside dest are skipped, not created.
                        if (!isInsideDirectory(dest, dir))
                            continue;
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Log.e("zip entry dir", "" + ze.getName());

                    } else {
                        File f = new File(destPath + ze.getName());

                        // Any entry whose name contains Thumbs.db or thumbs.db, in any folder, is
                        // not extracted.
                        if (ze.getName().contains("Thumbs.db") || ze.getName().contains("thumbs.db"))
                            continue;

                        // File entries that resolve outside dest, for example through .. segments,
                        // are skipped in the same way.
                        if (!isInsideDirectory(dest, f))
                            continue;

                        // Archives may list files without their directory entries, so the parent
                        // folders are created here.
                        if (!f.getParentFile().exists())
                            f.getParentFile().mkdirs();

                        FileOutputStream fout = new FileOutputStream(f);

                        int count;
                        while ((count = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }

                        Log.e("zip entry file", "" + ze.getName());
                        fout.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        private boolean isInsideDirectory(File base, File file) throws IOException {
            // Canonical paths resolve .. and symbolic links. The trailing separator keeps a
            // sibling such as /cache/downloadedframesX from matching the base
            // /cache/downloadedframes. The base directory itself never matches.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }

        private boolean isNetworkAvailable() {
            // Checks only that an active network is connected. A connection that fails later is
            // caught in downloadFile and ends as onFailure, not onNoNetwork.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        protected String downloadFile(String... params) {
            if (isNetworkAvailable()) {
                try {
                    URL url = new URL(params[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // download the file
                    int fileLength = connection.getContentLength();

                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    OutputStream output = new FileOutputStream(targetFile);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // total is a long, so total * 100 cannot overflow the way an int would for
                        // files above about 21 MB. For example, 512 of 2048 bytes publishes 25.
                        total += count;
                        if (fileLength > 0)
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // Unzips next to the zip. The path returned is that parent directory, the same
                    // path the cached branch of each load method reports.
                    unzip(targetFile, targetFile.getParentFile());
                    return targetFile.getParentFile().getPath();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On any error the partial or unreadable zip is deleted and null is returned
                    // with noNetwork still false, so the listener gets onFailure.
                    if (targetFile != null) {
                        targetFile.delete();
                    }
                    return null;
                }
            } else {
                // No attempt is made and null is returned; the flag set here turns that null into
                // onNoNetwork.
                noNetwork = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible before the
            // first progress update.
            if (showProgress && progressDialog != null) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before any listener call, so a listener that moves to another
            // screen does not leave it showing.
            if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Failures are reported here too, on the UI thread, as successes are.
            if (result != null) {
                // A non-null result always wins; noNetwork is consulted only when the result is
                // null.
                listener.onSuccess(result);
            } else if (noNetwork) {
                listener.onNoNetwork();
            } else {
                listener.onFailure();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress values go to both the dialog and the listener, each only if present.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(values[0]);
            }
            if (listener != null) {
                listener.onProgress(values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; params[0] is the full zip URL built by the load method.
            return downloadFile(params);
        }
    }
}
