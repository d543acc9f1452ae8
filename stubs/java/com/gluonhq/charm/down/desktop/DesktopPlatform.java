/*
 * Stand-in for the desktop platform of Gluon Charm Down, which no registry serves.
 * PlatformFactory.getPlatform() loads this class by name; the program only calls
 * getPrivateStorage(), the folder that holds tabletto-db.db and tabletto.properties:
 * the system property tabletto.storage, else ~/.tabletto. The other members do nothing.
 */
package com.gluonhq.charm.down.desktop;

import com.gluonhq.charm.down.common.BleService;
import com.gluonhq.charm.down.common.NotificationsService;
import com.gluonhq.charm.down.common.PicturesService;
import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.charm.down.common.PositionService;
import com.gluonhq.charm.down.common.ScanService;
import com.gluonhq.charm.down.common.SettingService;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.geometry.Orientation;

public class DesktopPlatform extends Platform {

    @Override
    public String getName() {
        return "Desktop";
    }

    @Override
    public File getPrivateStorage() throws IOException {
        File dir = new File(System.getProperty("tabletto.storage",
                new File(System.getProperty("user.home"), ".tabletto").getPath()));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    @Override
    public PositionService getPositionService() {
        return null;
    }

    @Override
    public SettingService getSettingService() {
        return null;
    }

    @Override
    public BleService getBleService() {
        return null;
    }

    @Override
    public NotificationsService getNotificationsService() {
        return null;
    }

    @Override
    public void launchExternalBrowser(String url) {
    }

    @Override
    public Optional<Orientation> getOrientation() {
        return Optional.empty();
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean isTablet() {
        return true;
    }

    @Override
    public ScanService getScanService() {
        return null;
    }

    @Override
    public PicturesService getPicturesService() {
        return null;
    }
}
