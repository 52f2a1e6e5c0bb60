package calmeto.com.smartmeret.utils;

import androidx.core.content.FileProvider;

/**
 * The app's file provider (authority ConstantData.FILE_PROVIDER_PARAM), so other apps can open
 * its files, such as the downloaded update for the installer.
 */
public class CustomFileProvider extends FileProvider {
}
