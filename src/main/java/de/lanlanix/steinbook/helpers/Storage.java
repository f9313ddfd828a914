/*
 * Manages the app's folder tree on external storage: a base folder that holds a documents folder
 * and a business-cards folder, which initialize creates. The listing and search methods turn files
 * into FolderContent entries. They keep directories as type 1 and only .jpg or .jpeg files as type
 * 0 with file type 0, and sort directories first. saveImage writes JPEGs into the documents
 * working folder or the business-cards folder, depending on Shared.NEW_DOCUMENT_TYPE, so that
 * value must be set first. createFolder and saveImage avoid overwriting by appending " 2" to the
 * name and retrying.
 */
package de.lanlanix.steinbook.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import de.lanlanix.steinbook.models.FolderContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Storage {
    private static final String TAG = "Storage";
    private static final String DOCUMENT_FOLDER_NAME = "SteinBook";
    private static final String DOCUMENTS_ROOT = "Documents";
    private static final String BUSINESS_CARDS_ROOT = "Business Cards";

    /**
     * Creates each of the three folders only if it is missing, base first, because mkdir makes
     * only one level and the other two live inside it. Returns true only when every folder already
     * existed or was created.
     */
    public static boolean initialize() {
        boolean base = true;
        boolean documents = true;
        boolean businessCards = true;

        File basePath = new File(getBaseDirectory());
        if(!basePath.exists()) base = basePath.mkdir();

        File documentsPath = new File(getDocumentsDirectory());
        if(!documentsPath.exists()) documents = documentsPath.mkdir();

        File businessCardsPath = new File(getBusinessCardsDirectory());
        if(!businessCardsPath.exists()) businessCards = businessCardsPath.mkdir();

        return base && documents && businessCards;
    }

    /**
     * Only builds the path text, such as <external root>/SteinBook; nothing is created on disk
     * here.
     */
    private static String getBaseDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/" + DOCUMENT_FOLDER_NAME;
    }

    public static String getDocumentsDirectory() {
        return getBaseDirectory() + "/" + DOCUMENTS_ROOT;
    }

    public static String getBusinessCardsDirectory(){
        return getBaseDirectory() + "/" + BUSINESS_CARDS_ROOT;
    }

    /**
     * imagePath is relative to the documents folder and is joined to it with a "/".
     */
    public static List<FolderContent> getScannedImages(String imagePath) {
        return getContents(getDocumentsDirectory() + "/" + imagePath);
    }

    public static List<FolderContent> getBusinessCards(){
        return getContents(getBusinessCardsDirectory());
    }

    /**
     * Returns an empty list when the folder is missing or cannot be listed. Only direct entries
     * are read, not subfolder contents.
     */
    private static List<FolderContent> getContents(String dir) {
        List<FolderContent> folderContents = new ArrayList<>();

        File parent = new File(dir);

        if(!parent.exists()){
            return folderContents;
        }

        String[] files = parent.list();
        if(files == null) return folderContents;

        for(String file : files){
            FolderContent content = new FolderContent();
            content.setFile(new File(dir + "/" + file));
            content.setName(file);

            if (content.getFile().isDirectory()) {
                content.setType(1);
                folderContents.add(content);
            }

            if (content.getFile().isFile()) {
                content.setType(0);
                content.setFileType(-1);

                // The greedy ".+" makes group 1 the text after the last dot, so "a.b.JPG" gives
                // "JPG" and is kept. A name like ".jpg" has no character before its only dot, so
                // it does not match and is dropped.
                Matcher matcher = Pattern.compile(".+\\.(.*)").matcher(file);
                if(matcher.find()){
                    String type = matcher.group(1);
                    if (type.toLowerCase().equals("jpg") || type.toLowerCase().equals("jpeg")) {
                        content.setFileType(0);
                    }
                }

                if (content.getFileType() == 0)
                    folderContents.add(content);
            }
        }

        // Directories first
        Collections.sort(folderContents, new Comparator<FolderContent>() {
            @Override
            public int compare(FolderContent content, FolderContent content2) {
                // Orders by type only, directory before file, with equal types tied.
                // Collections.sort is stable, so ties keep the order that File.list returned.
                if (content.getType().equals(content2.getType())) return 0;
                else if (content.getType() == 1 && content2.getType() == 0) return -1;
                else  return 1;
            }
        });

        return folderContents;
    }

    /**
     * path is appended straight to the documents folder, so it carries its own leading "/". A
     * taken name retries recursively, e.g. "Scans" becomes "Scans 2" and then "Scans 2 2". The
     * result is mkdir's result.
     */
    public static boolean createFolder(String path, String name) {
        File newFolder = new File(getDocumentsDirectory() + path + "/" + name);
        if (newFolder.exists()) return createFolder(path, name + " 2");

        return newFolder.mkdir();
    }

    /**
     * Empties a directory depth first, because File.delete only removes empty folders. It stops at
     * the first child that fails and returns false, leaving the remaining entries in place.
     */
    public static boolean deleteFile(File file)
    {
        if(file.isDirectory())
        {
            Log.i(TAG, String.format("%s is a directory ", file.getAbsolutePath()));
            File[] files = file.listFiles();
            for(File child : files) {
                if (!deleteFile(child)) return false;
            }
        }

        Log.i(TAG, String.format("Deleting %s", file.getAbsolutePath()));
        return file.delete();
    }

    /**
     * Each result is ignored, so a failure on one entry does not stop the others.
     */
    public static void deleteFiles(File[] files) {
        for (File file : files) {
            deleteFile(file);
        }
    }

    /**
     * Returns only regular files directly inside the named documents subfolder, not its
     * subfolders. The order follows listFiles.
     */
    public static List<File> getFileListOfDirectoryAsFile(String folderName) {
        List<File> fileList = new ArrayList<>();

        File path = new File(getBaseDirectory().concat("/").concat(DOCUMENTS_ROOT).concat("/").concat(folderName));
        File[] files = path.listFiles();
        // A folder that is missing or can't be read gives an empty list.
        if (files == null) return fileList;

        for (File file : files) {
            if (file.isFile()) {
                fileList.add(file);
            }
        }

        return fileList;
    }

    /**
     * Unlike the other methods, path is taken as given rather than under the documents folder.
     * Returns {fileCount, dirCount} of the direct entries, e.g. two images and one subfolder give
     * {2, 1}. A missing path or a plain file gives {0, 0}.
     */
    public static int[] getFolderContentCount(String path) {
        File folder = new File(path);

        if(!folder.exists()) return new int[]{0, 0};

        if (folder.isFile()) return new int[]{0, 0};

        int fileCount = 0;
        int dirCount = 0;

        File[] folderContents = folder.listFiles();
        if (folderContents.length == 0) {
            return new int[]{0, 0};
        }

        for (File file : folderContents) {
            if (file.isFile()) {
                fileCount++;
            } else if (file.isDirectory()) {
                dirCount++;
            }
        }

        return new int[]{fileCount, dirCount};
    }

    /**
     * Decodes the whole file at full size with 4 bytes per pixel. BitmapFactory returns null when
     * the file cannot be decoded.
     */
    public static Bitmap loadBitmap(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /**
     * Sizes the buffer from file.length(), and the finally block closes the stream even when
     * reading throws.
     */
    public static byte[] loadJpeg(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) file.length()];
            inputStream.read(buffer);
            return buffer;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Builds the target path as documents/<WORKING_DIRECTORY>/<filename>.jpg or business
     * cards/<filename>.jpg. If the file exists, it recurses with " 2" added, e.g. "scan" becomes
     * "scan 2.jpg". Writes at JPEG quality 100. Returns false if compress reports failure or an
     * IOException occurs, for example when the folder is missing.
     */
    public static boolean saveImage(Bitmap bitmap, String filename) {
        String fullPath = "";

        if (Shared.NEW_DOCUMENT_TYPE == Shared.TYPE_DOCUMENT) {
            fullPath = getDocumentsDirectory() + "/" + Shared.WORKING_DIRECTORY + "/" + filename + ".jpg";
        } else if (Shared.NEW_DOCUMENT_TYPE == Shared.TYPE_BUSINESS_CARD) {
            fullPath = getBusinessCardsDirectory() + "/" + filename + ".jpg";
        }

        File imageFile = new File(fullPath);

        if (imageFile.exists()) {
            return saveImage(bitmap, String.format("%s 2", filename));
        }

        try {
            FileOutputStream stream = new FileOutputStream(fullPath);
            try {
                // The finally block closes the stream whether compress succeeds, fails or throws.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) return false;
            } finally {
                stream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Searches the whole documents tree by name, then classifies the hits the same way getContents
     * does. Folders are kept, files are kept only with a jpg or jpeg extension, and folders are
     * sorted first.
     */
    public static List<FolderContent> searchForFilesAndFolders(String keyword) {
        List<FolderContent> folderContents = new ArrayList<>();
        File mainDir = new File(getDocumentsDirectory());

        for(File file : search(mainDir, keyword)) {
            FolderContent content = new FolderContent();
            content.setFile(file);
            content.setName(file.getName());

            if (content.getFile().isDirectory()) {
                content.setType(1);
                folderContents.add(content);
            }

            if (content.getFile().isFile()) {
                content.setType(0);
                content.setFileType(-1);

                Matcher matcher = Pattern.compile(".+\\.(.*)").matcher(file.getName());
                if(matcher.find()){
                    String type = matcher.group(1);
                    if (type.toLowerCase().equals("jpg") || type.toLowerCase().equals("jpeg")) {
                        content.setFileType(0);
                    }
                }

                if (content.getFileType() == 0 )
                    folderContents.add(content);
            }
        }

        // Directories first
        Collections.sort(folderContents, new Comparator<FolderContent>() {
            @Override
            public int compare(FolderContent content, FolderContent content2) {
                if (content.getType().equals(content2.getType())) return 0;
                else if (content.getType() == 1 && content2.getType() == 0) return -1;
                else  return 1;
            }
        });

        return folderContents;
    }

    // Recursively collects all files and folders whose name contains the keyword
    private static File[] search(File mainDir, String keyword) {
        File[] files = mainDir.listFiles();
        List<File> filesFound = new ArrayList<>();
        // A folder that can't be listed adds nothing.
        if (files == null) return new File[0];

        // A subfolder's own matches are added before the subfolder itself. So a matching folder
        // "Trip" that holds "Trip1.jpg" yields Trip1.jpg, then Trip. Matching is a case-sensitive
        // substring test.
        for(File file : files){
            if(file.isDirectory()) {
                File[] filesInside = search(file, keyword);
                if(filesInside.length > 0) filesFound.addAll(Arrays.asList(filesInside));
            }

            if(file.getName().contains(keyword)) filesFound.add(file);
        }

        return filesFound.toArray(new File[0]);
    }

    /**
     * Only top-level non-folder entries of the documents folder are checked; subfolders are not
     * searched. A file is deleted when ".pdf" appears anywhere in its name.
     */
    public static void deleteTempPDFFiles() {
        File mainDir = new File(getDocumentsDirectory());

        for (File file : mainDir.listFiles()) {
           if(!file.isDirectory()) {
               if(file.getName().contains(".pdf")){
                   Storage.deleteFile(file);
               }
           }
        }
    }
}
