package com.example.zhou.iwrite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Opens the local database into CacheInfoMgr once the storage permissions are granted.
 */
public class InitLocalDbService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CacheInfoMgr.Instance().openDatabase(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
