/*
 * Builds and caches a per-app directory tree and offers small file helpers around it. getRootDir
 * creates HF-Support under the app's external files directory and drops a .nomedia marker there.
 * It then creates a subdirectory named by ConfigManager's app model and caches that path
 * statically, so later calls ignore their Context. Level-two paths append a folder name from
 * LevelTwoEnum, and getLevelThreeFiles searches that folder for the enum's extension. The other
 * helpers read text, copy, delete recursively and strip a byte order mark, turning many I/O errors
 * into logs and empty or false results.
 */
package com.valvabex.hybridframe_support;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valvabex.hybridframe.base.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileController {

    /**
     * Set by the first getRootDir call and never cleared, so the root path stays fixed for the
     * life of the process.
     */
    static private String rootDirectoryPath =null;

    private static final String ROOT_NAME = "HF-Support";
    private static final boolean isPrivate = false ;
    private static final String LOG_TAG = "FileController";


    /**
     * Returns the shared external storage root when its state is MEDIA_MOUNTED, otherwise the
     * app's internal files directory from getPrivateDir.
     */
    static private String getSDPath(Context context) {
        File path = null;
        String sdcardState = Environment.getExternalStorageState();
        if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
            path = Environment.getExternalStorageDirectory();
        }
        if(path == null) {
            return getPrivateDir(context);
        }
        return path.toString();
    }
    static private String getPrivateDir(Context context) {
        return context.getFilesDir().getPath();
    }

    public static File getAppStorageDir(Context context, String subDir){
        // Get the sub directory of the app's external files directory.
        // the directory is created if not exist.
        File file = new File(context.getExternalFilesDir(null), subDir);
        // mkdirs returns false both on failure and when the directory already exists, so
        // isDirectory tells the two apart; the File is returned even if it could not be created.
        if (!file.mkdirs()) {
            if(!file.isDirectory()) {
                Log.e(LOG_TAG, "Directory not created");
            }
        }
        return file;
    }
    /**
     * Example: with app model "demo" the result is <external files dir>/HF-Support/demo. The
     * .nomedia file sits in HF-Support itself, so the media scanner skips the whole tree; failing
     * to create it is only printed.
     */
    public static String getRootDir(Context context) {

        if(rootDirectoryPath!=null){
            return rootDirectoryPath;
        }

        ConfigManager mConfigManager = ConfigManager.getInstance();
        File rootDir = getAppStorageDir(context,ROOT_NAME);

        File nomediaFile = new File(rootDir,".nomedia");
        if(!nomediaFile.exists()){
            try {
                nomediaFile.createNewFile();
            }  catch (IOException e){
                e.printStackTrace();
            }
        }

        File path = new File(rootDir, mConfigManager.getAppModel());
        if (!path.exists()) {
            path.mkdirs();
        }

        // The path is cached whether or not mkdirs succeeded, since its result is not checked.
        rootDirectoryPath =path.getPath();
        return rootDirectoryPath;
    }

    /**
     * Joins with "/" and creates the folder if missing; for example, root ".../HF-Support/demo"
     * with MANIFEST gives ".../HF-Support/demo/Manifest". The mkdirs result is ignored.
     */
    private static String getLevelTwoDir(String rootDirPath, LevelTwoEnum levelTwoEnum) {
        File path = new File(rootDirPath+"/" + levelTwoEnum.getDirName());
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getPath();
    }

    public static String getLevelTwoDir(Context context, LevelTwoEnum levelTwoEnum) {
        return getLevelTwoDir(getRootDir(context), levelTwoEnum);
    }

    //where get filenames of directory
    public static List<File> getFiles(String directoryPath, String ext,boolean recursive) {
        // Matches by plain suffix: the last ext.length() characters of each path are compared with
        // ext. An empty ext matches every file, and "log" matches "a.log" and "catalog" alike. A
        // directory that cannot be listed yields an empty list.
        List<File> allFiles = new ArrayList<File>();

        File file = new File(directoryPath);
        File[] files = file.listFiles();
        if (files != null) {
            LOG.i("files log","files number : " + files.length + ", Extension : "+ ext);
            for (int i = 0; i < files.length; i++) {
                File fi = files[i];

                if (fi.isFile()) {
                    // A path shorter than ext makes the start index negative, so substring throws
                    // StringIndexOutOfBoundsException.
                    String path = fi.getPath().substring(fi.getPath().length() - ext.length());
                    if(path.equals(ext))allFiles.add(fi);
                    // With recursive false, the scan stops at the first regular file listFiles
                    // returns, so at most that file is taken from this level; directories listed
                    // before it are still descended into.
                    if(!recursive)return allFiles;
                } else if (fi.isDirectory()) {
                    // hidden directories are skipped
                    if(fi.getPath().indexOf("/.")==-1){
                        // The "/." test looks at the whole path, so directories beneath any
                        // dot-named ancestor are also skipped, including every subdirectory when
                        // directoryPath itself contains one.
                        allFiles.addAll(getFiles(fi.getPath(), ext, recursive));
                    }

                }
            }

        }else{
            LOG.i("files log","files == null , Extension : "+ ext);
        }
        return allFiles;
    }
    /**
     * Searches the level-two folder recursively by the enum's extension; for APPS and DOWNLOAD the
     * extension is empty, so every file outside hidden directories is returned.
     */
    public static List<File> getLevelThreeFiles(Context context,LevelTwoEnum levelTwoEnum) {
        return getFiles(getLevelTwoDir(context, levelTwoEnum),levelTwoEnum.getExtension(),true);
    }

    public static String readTxtFile(String filePath) {
        File file = new File(filePath);
        return readTxtFile(file);
    }
    /**
     * A directory or a missing file gives an empty string after a debug log, not an exception.
     */
    public static String readTxtFile(File file) {
        String ret = "";
        if (file.isDirectory()) {
            LOG.d("TestFile", "The File doesn't not exist.");
        } else {
            InputStream instream;
            try {
                instream = new FileInputStream(file);
                ret = readTxtFile(instream);
            } catch (FileNotFoundException e) {
                LOG.d("TestFile", "The File doesn't not exist.");
            }
        }
        return ret;
    }
    /**
     * Lines are appended without separators, so "a\nb" comes back as "ab", and bytes are decoded
     * with the platform default charset. The stream is closed in finally. An IOException mid-read
     * returns what was read so far, and a null stream gives "".
     */
    public static String readTxtFile(InputStream instream){

        StringBuilder sb = new StringBuilder();
        if (instream != null) {
            try {
                InputStreamReader inputreader = new InputStreamReader(
                        instream);
                BufferedReader buffreader = new BufferedReader(
                        inputreader);

                String line="";
                while (( line = buffreader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    public static ArrayList<String> readInList_TxtFile(String filePath) {
        File file = new File(filePath);
        return readInList_TxtFile(file);
    }
    /**
     * Each line becomes one entry without its terminator, so "a\nb\n" gives ["a", "b"]. A null
     * stream gives an empty list, and a read error returns the lines collected before it.
     */
    public static ArrayList<String> readInList_TxtFile(InputStream inputStream) {
        ArrayList<String> list = new ArrayList<String>();
        if (inputStream!=null) {
            try {

                InputStreamReader inputreader = new InputStreamReader(
                        inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";

                while ((line = buffreader.readLine()) != null)
                    list.add(line);
                inputStream.close();
            } catch (FileNotFoundException e) {
                LOG.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                LOG.d("TestFile", e.getMessage());
            }
        }
        return list;
    }
    /**
     * Splits lines like the stream version but opens the file itself; a directory or a missing
     * file yields an empty list.
     */
    public static ArrayList<String> readInList_TxtFile(File file) {
        ArrayList<String> list = new ArrayList<String>();
        if (file.isDirectory()) {
            LOG.d("TestFile", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(
                            instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";

                    while ((line = buffreader.readLine()) != null)
                        list.add(line);
                    instream.close();
                }
            } catch (FileNotFoundException e) {
                LOG.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                LOG.d("TestFile", e.getMessage());
            }
        }
        return list;
    }

    /**
     * Only builds the path: getRootDir creates the root tree, but unlike getLevelTwoDir the
     * level-two folder is not created here.
     */
    public static File getFile(Context context,LevelTwoEnum levelTwoEnum, String fileNameWithExtension) {
        return new File(getRootDir(context)+"/"+levelTwoEnum.getDirName() + "/" + fileNameWithExtension);
    }
    public static boolean copyFile(String oldPath, String newPath) {
        File srcFile = new File(oldPath);
        File dstFile = new File(newPath);

        return copyFile(srcFile,dstFile);
    }
    /**
     * Returns false when srcFile does not exist. An existing destination is truncated and
     * overwritten in 1024-byte chunks, and true is returned once a copy completes, possibly on the
     * retry.
     */
    public static boolean copyFile(File srcFile, File desFile) {
        boolean bool = true;
        try {
            if ( srcFile.exists() ) {
                InputStream fis;
                fis = new FileInputStream(srcFile);

                if(desFile.exists() == false){
                    desFile.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(desFile);
                byte[] buf = new byte[1024];
                int i;
                while ( (i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
                fos.flush();
                fos.close();
                fis.close();
            } else {
                bool = false;
            }
        } catch (IOException e) {
            // Stays false when the parent already exists, since the IOException then has another
            // cause and no retry is made.
            bool = false;
            // retry once after creating the missing parent directories
            if ( desFile.getParentFile().exists() == false){
                desFile.getParentFile().mkdirs();
                bool = copyFile( srcFile,  desFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }
    /**
     * Uses the same copy loop as the File version but reads from a caller-supplied stream, closing
     * it after a full copy. The retry can reuse the stream because a missing-parent IOException
     * comes from createNewFile or FileOutputStream before any byte is read.
     */
    public static boolean copyFile(InputStream srcInput, File desFile) {
        boolean bool = true;
        try {
            if(desFile.exists() == false){
                desFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(desFile);
            byte[] buf = new byte[1024];
            int i;
            while ( (i = srcInput.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            fos.flush();
            fos.close();
            srcInput.close();

        } catch (IOException e) {
            bool = false;
            // retry once after creating the missing parent directories
            if ( desFile.getParentFile().exists() == false){
                desFile.getParentFile().mkdirs();
                bool = copyFile( srcInput,  desFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete only removes
     * empty directories. Delete results are ignored, and a path that does not exist is neither
     * file nor directory, so nothing happens.
     */
    public static void delete(File root) {
        if(root.isFile()) {
            root.delete();
        }
        else if(root.isDirectory()) {
            File[] files = root.listFiles();
            if(files == null || files.length == 0){
                root.delete();
            }else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                root.delete();
            }
        }

    }

    /**
     * Removes a leading U+FEFF byte order mark, which some editors write at the start of UTF-8
     * files and which would otherwise be the first character a JSON parser sees. Null and other
     * strings are returned unchanged.
     */
    public static String JSONTokener(String obj) {
        if(obj!=null && obj.startsWith("\uFEFF")){
            return obj.substring(1);
        }
        return obj;
    }

    /**
     * Second-level folders under the root: getDirName gives each folder's name and getExtension
     * the suffix that getLevelThreeFiles filters by.
     */
    public enum LevelTwoEnum{
        APPS,
        DOWNLOAD,
        MANIFEST,
        LOG;

        public String getDirName() {
            String dirName = "";
            switch (this) {
                case APPS:
                    dirName = "Apps";
                    break;
                case DOWNLOAD:
                    dirName = "DownLoad";
                    break;
                case MANIFEST:
                    dirName = "Manifest";
                    break;
                case LOG:
                    dirName = "Log";
                    break;
            }
            return dirName;
        }

        /**
         * An empty extension disables filtering in getFiles; LOG uses "log" without a dot, so it
         * matches any path ending in those three letters.
         */
        public String getExtension() {
            String extension = "";
            switch (this) {
                case APPS:
                    extension = "";
                    break;
                case DOWNLOAD:
                    extension = "";
                    break;
                case MANIFEST:
                    extension = ".config";
                    break;
                case LOG:
                    extension = "log";
                    break;
            }
            return extension;
        }
    }
}
