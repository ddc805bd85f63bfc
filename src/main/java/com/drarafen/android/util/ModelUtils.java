/*
 * Reconciles the redropped, fanned and followed flags between freshly loaded model objects and
 * statuses kept in local storage, and wraps Jackson conversion to and from JSON. Each flag check
 * compares the stored status's update time with the object's load time, and the newer one wins.
 * When the loaded value is newer, it is also written back to storage.
 */
package com.drarafen.android.util;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.drarafen.android.data.RecordRedropStatus;
import com.drarafen.android.data.UserFanStatus;
import com.drarafen.android.data.UserFollowStatus;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.service.StorageService;

public class ModelUtils {

    public static boolean isRedropByMe(Record record) {
        RecordRedropStatus status = StorageService.getStatusById(RecordRedropStatus.class, record.getId());
        if(status != null) {
            // Suppose the status was stored at 1000 and the record loaded at 1500: the loaded flag
            // is saved with time 1500 and returned. A status stored at 2000 wins over a load at
            // 1500, and equal times keep the stored value. Without a stored status, the loaded
            // flag is returned and nothing is saved.
            if (status.getUpdateTime() < record.getLoadTime()) {
                StorageService.updateStatus(status, record.isRedropByMe(), record.getLoadTime());
                return record.isRedropByMe();
            } else {
                return status.isRedrop();
            }
        } else {
            return record.isRedropByMe();
        }
    }

    public static boolean isFannedByMe(UserRef user) {
        UserFanStatus status = StorageService.getStatusById(UserFanStatus.class, user.getId());
        if (status != null) {
            // Applies the same rule as isRedropByMe, keyed by the user's id.
            if (status.getUpdateTime() < user.getLoadTime()) {
                StorageService.updateStatus(status, user.isFannedByMe(), user.getLoadTime());
                return user.isFannedByMe();
            } else {
                return status.isFan();
            }
        } else {
            return user.isFannedByMe();
        }
    }

    public static boolean isFollowedByMe(UserRef user) {
        UserFollowStatus status = StorageService.getStatusById(UserFollowStatus.class, user.getId());
        if (status != null) {
            if (status.getUpdateTime() < user.getLoadTime()) {
                StorageService.updateStatus(status, user.isFollowedByMe(), user.getLoadTime());
                return user.isFollowedByMe();
            } else {
                return status.isFollowed();
            }
        } else {
            return user.isFollowedByMe();
        }
    }

    @Nullable
    public static String convertToJSON(Object object) {
        // Creates a new mapper on every call. Any serialization failure yields null instead of an
        // exception.
        ObjectMapper oMapper = new ObjectMapper();
        try {
            return oMapper.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static <T> T convertFromJSON(Class<T> clazz, String jsonString) {
        // Any parse or mapping failure, including JSON that does not fit clazz, yields null
        // instead of an exception.
        ObjectMapper oMapper = new ObjectMapper();
        try {
            return oMapper.readValue(jsonString, clazz);
        } catch (Exception e) {
            return null;
        }
    }

}
