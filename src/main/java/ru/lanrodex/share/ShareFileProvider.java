package ru.lanrodex.share;

import unnamed.BaseFileProvider;

/** Провайдер файлов для шаринга. */
public final class ShareFileProvider extends BaseFileProvider {
    /**
     * All behaviour is inherited. The constructor only passes 0 to BaseFileProvider.
     */
    public ShareFileProvider() {
        super(0);
    }
}
