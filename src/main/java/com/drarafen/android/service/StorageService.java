/*
 * Provides static helpers over Realm's default configuration, and init must run before any of
 * them. Each write helper opens the default instance, runs one transaction and closes the instance
 * again. The read helpers query by the "id" field and return the first match, or null if none
 * exists.
 */
package com.drarafen.android.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drarafen.android.data.RecordChatListenStatus;
import com.drarafen.android.data.RecordRedropStatus;
import com.drarafen.android.data.StatusUpdateModel;
import com.drarafen.android.data.UserFanStatus;
import com.drarafen.android.data.UserFollowStatus;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;

/**
 * Database storage service based on Realm.
 *
 */
public class StorageService {


    private StorageService() {
    }

    /**
     * Realm.init must come before the configuration is built and set as default.
     * clearUserTempStatuses relies on that default, so it runs last and wipes temporary statuses
     * on every start.
     */
    public static void init(final Context context) {
        Realm.init(context);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        clearUserTempStatuses();
    }

    /**
     * Deletes chat listen statuses first, then calls clearUserTempStatuses, so all four status
     * tables shown here end up empty.
     */
    public static void clearUserStatuses() {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(RecordChatListenStatus.class);
        realm.commitTransaction();
        realm.close();
        clearUserTempStatuses();
    }

    /**
     * The three deletes share one transaction, so they are committed together.
     */
    public static void clearUserTempStatuses() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(UserFollowStatus.class);
        realm.delete(UserFanStatus.class);
        realm.delete(RecordRedropStatus.class);
        realm.commitTransaction();
        realm.close();
    }

    @Nullable
    public static <E extends StatusUpdateModel> E getStatusById(Class<E> clazz, long id) {
        return Realm.getDefaultInstance().where(clazz).equalTo("id", id).findFirst();
    }

    /**
     * The change itself is made by the status object's own updateStatus. Running it inside
     * executeTransaction commits it, or cancels the transaction if it throws.
     */
    public static void updateStatus(final StatusUpdateModel status, final boolean value, final long timestamp) {
      Realm realm = Realm.getDefaultInstance();
      realm.executeTransaction(new Realm.Transaction() {
          @Override
          public void execute(Realm realm) {
              status.updateStatus(value, timestamp);
          }
      });
      realm.close();
    }


    /**
     * insertOrUpdate replaces a stored object that has the same primary key, or inserts a new one
     * if there is none.
     */
    public static void createOrUpdate(@NonNull final RealmModel model) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(model);
            }
        });
        realm.close();
    }

    /**
     * Deletes every row whose "id" equals the given id. If nothing matches, nothing is deleted.
     */
    public static void deleteById(final Class<? extends RealmModel> clazz, final long id) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(clazz).equalTo("id", id).findAll().deleteAllFromRealm();
            }
        });
        realm.close();
    }

    @Nullable
    public static RecordChatListenStatus getRecordStatus(final long recordId) {
        return Realm.getDefaultInstance().where(RecordChatListenStatus.class).equalTo("id", recordId).findFirst();
    }
}
