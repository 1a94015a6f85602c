/*
 * The single channel through which ConnectionManager hands back results and failures. Most
 * requests end in one of these calls. Failed stations-list and app-theme requests end in two:
 * handleException, then the result method with null. Successful provisioning calls none.
 */
package com.allemex.io;

import com.allemex.domain.AppTheme;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.ThemeList;

/**
 * Implemented by the library's caller and set with ConnectionManager.setConnectionListener. Each
 * method is called on the request's own thread (handleException on the caller's thread too, from
 * provisionRadioStation); the station methods hand back the station the request stored its result on.
 */
public interface ConnectionListener
{
    /**
     * Not called on failure; handleException with command 10 comes instead.
     */
    void loadingMessageReceived(LoadingMessage loadingMessage);

    // null when the stations list could not be fetched or parsed
    void radioStationsReceived(RadioStationsList radioStationsList);

    /**
     * Not called when the theme list fails; handleException with command 17 is then the only call.
     */
    void themeContentListReceived(ThemeList themeList);

    // null when the app theme could not be fetched or parsed
    void appThemeReceived(AppTheme appTheme);

    void radioStationAdvertisementReceived(RadioStation radioStation);

    /**
     * Also called for a malformed links document, with the station's links left as they were; a
     * missing document gives only handleException.
     */
    void radioStationLinksReceived(RadioStation radioStation);

    void radioStationLastTenSongsReceived(RadioStation radioStation);

    void radioStationRssFeedsReceived(RadioStation radioStation);

    /**
     * Called even when no song is known; getCurrentSong is then null.
     */
    void radioStationCurrentSongReceived(RadioStation radioStation);

    // command is the ConnectionManager.mCommand of the failed request
    void handleException(Exception e, int command);
}
