package com.allalin.articlelibrary.data.provider;

import androidx.core.content.FileProvider;

/**
 * Declares no members of its own, so all behaviour is inherited from FileProvider.
 */
public final class TWXGenericFileProvider extends FileProvider {
}
