package com.obvevex.photos_uploader.helper;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class FileProviderHelper {
    /**
     * Appends ".txt" to fileName and overwrites any existing file of that name in the cache
     * "texts" folder.
     */
    public static Uri saveTextForProviding(Context context, String fileName, String data) throws Exception {
        // add text file extension
        fileName += ".txt";
        // create text folder for FileProvider
        File directory = new File(context.getCacheDir(), "texts");
        // The result is ignored, so a folder that already exists is fine.
        directory.mkdirs();
        File file = new File(directory, fileName);
        // write bytes into the file
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            fileOutputStream.write(data.getBytes());
        }
        // create Uri for FileProvider
        return FileProvider.getUriForFile(context, "com.obvevex.gdv.fileprovider", file);
    }

}
