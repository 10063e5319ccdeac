package ru.lanrodex.share;

import androidx.core.content.FileProvider;

/** Провайдер файлов для шаринга. */
public final class ShareFileProvider extends FileProvider {
    /**
     * All behaviour is inherited. The constructor only passes 0 to FileProvider, which then reads the paths from the manifest.
     */
    public ShareFileProvider() {
        super(0);
    }
}
