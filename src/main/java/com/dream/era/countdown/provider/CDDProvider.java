package com.dream.era.countdown.provider;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider: shares saved card images as content uris.
 */
public class CDDProvider extends FileProvider {

}
