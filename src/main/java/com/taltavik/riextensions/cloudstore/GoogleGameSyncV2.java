/*
 * Keeps a JSON data blob in sync with one cloud-saved game snapshot through static state. onSignIn
 * stores the account and client and then fetches. fetchSnapshot opens the snapshot, reads its
 * bytes on the executor and parses them into dataBlob. commitSnapshot first refetches so it holds
 * an open snapshot, then writes the local blob's JSON and commits. Both methods block on
 * Tasks.await, so they must run off the main thread, and both start only from the IDLE state.
 */
package com.taltavik.riextensions.cloudstore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;

public class GoogleGameSyncV2 {
    public static SnapshotsClient snapshotsClient = null;
    public static DataBlob dataBlob;
    public static GoogleSignInAccount account = null;
    public static Snapshot snapshot;
    /**
     * Lets only one operation run at a time. Fetch and commit start only from IDLE and set
     * FETCHING or COMMITING while they run.
     */
    public static GameSyncStates state = GameSyncStates.IDLE;


    /**
     * Runs the snapshot task's listeners and continuation. reset() sets it from GPGSV2.
     */
    public static ThreadPoolExecutor executor;


    public static Snapshot getSnapshot() {
        return snapshot;
    }

    public static Snapshot setSnapshot(Snapshot snapshot) {
        GoogleGameSyncV2.snapshot = snapshot;
        return snapshot;
    }

    public static void log(String s) {
        logMessage(s);
    }

    public static boolean commitSnapshot() {

        // Tasks.await throws on the main thread, so calls made there are refused. Any refused call
        // also puts state back to IDLE.
        if (Utility.isMainThread() || state != GameSyncStates.IDLE) {
            state = GameSyncStates.IDLE;
            return false;
        }


        if (snapshotsClient == null) {
            state = GameSyncStates.IDLE;
            return false;
        }

        if (account == null) {
            state = GameSyncStates.IDLE;
            return false;
        }

        // Reopens the snapshot so there is an open one to write into. If the cloud payload is null
        // or unreadable, fetchSnapshot returns false and the commit is skipped.
        if (!fetchSnapshot() || snapshot == null) {
            state = GameSyncStates.IDLE;
            return false;
        }

        // A successful fetchSnapshot leaves state at FETCHING, and this line moves it on to
        // COMMITING.
        state = GameSyncStates.COMMITING;
        // The cloud blob just fetched is replaced by the local one from Utility, which update()
        // refreshes before it is serialised.
        dataBlob = new Utility().getDataBlob();
        dataBlob.update();


        //Store Snapshot here.
        String data = dataBlob.toString(); //JSON String


        logMessage("Sending data : " + data);

        // getBytes uses the platform default charset, and fetchSnapshot decodes with the same
        // default through new String(data).
        snapshot.getSnapshotContents().writeBytes(data.getBytes());

        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        builder.setDescription("Default");

        SnapshotMetadataChange metadataChange = builder.build();

        // Builds a fresh client from the activity context and the account. commitAndClose then
        // writes the contents together with the Default description.
        Task<SnapshotMetadata> t = Games.getSnapshotsClient((Context) ExtensionManager.activityContext, account).commitAndClose(snapshot, metadataChange);
        try {
            Tasks.await(t); //wait until task is completed
            // After the await, state goes back to IDLE so later fetch or commit calls are accepted.
            state = GameSyncStates.IDLE;
            return t.isSuccessful();//Return whether the task was successful or not.
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when await throws, for example on interruption or when the commit task fails.
        state = GameSyncStates.IDLE;
        return false;
    }

    public static void logMessage(String s) {
        Debug.log("<<GameSyncV2>> " + s);
    }

    public static boolean fetchSnapshot() {
        if (Utility.isMainThread() || state != GameSyncStates.IDLE) {
            state = GameSyncStates.IDLE;
            return false;
        }
        state = GameSyncStates.FETCHING;
        if (snapshotsClient != null && account != null) {

            // Opens the snapshot named gameKVStorage, and creates it if it is absent.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("gameKVStorage", true, 3);

            // Clears the static snapshot on failure, so a waiting commitSnapshot sees null.
            task.addOnFailureListener(executor, new OnFailureListener() {
                @Override
                public void onFailure(@androidx.annotation.NonNull Exception e) {
                    setSnapshot(null);
                    e.printStackTrace();
                }
            });

            task.addOnCompleteListener(executor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(@androidx.annotation.NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    log("onComplete()" + Utility.isMainThread());
                }
            });

            // Stores the opened snapshot for commitSnapshot to write into, then reads its bytes.
            // An IOException yields null instead of failing the task. If the open itself failed,
            // getResult throws, and Tasks.await below raises ExecutionException.
            Task<byte[]> t = task.continueWith(executor, new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                @Override
                public byte[] then(@androidx.annotation.NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                    setSnapshot(task.getResult().getData()); //Set snapshot
                    try {
                        byte[] b = GoogleGameSyncV2.getSnapshot().getSnapshotContents().readFully(); //This data may be null. There is no data on cloud.
                        return b;
                    } catch (IOException e) {
                        return null;
                    }
                }
            });
            try {
                Tasks.await(t); //Wait till task is completed...
                byte[] data = t.getResult();
                // Null data keeps the previous dataBlob, so the log line prints that older blob.
                if (data != null) {
                    dataBlob = new DataBlob(new String(data));
                }
                logMessage("Fetch Snapshot = " + dataBlob.toString());
                // The success path does not reset state and leaves it at FETCHING. onSignIn and
                // commitSnapshot each move it on themselves.
                return data != null; //i.e data is not null
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            state = GameSyncStates.IDLE;
            return false;
        }

        state = GameSyncStates.IDLE;
        return false;
    }

    /**
     * Returns null when dataBlob is null or getMap throws.
     */
    public static Map<String, String> getDataMap() {
        try {
            return dataBlob.getMap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restores IDLE, clears the snapshot, starts an empty JSON blob and sets the executor that
     * fetch listeners use. The account and client are left unchanged.
     */
    public static void reset() {
        state = GameSyncStates.IDLE;
        GoogleGameSyncV2.executor = GPGSV2.getExecutor();
        snapshot = null;
        try {
            dataBlob = new DataBlob("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null account is ignored. The fetch blocks and is refused on the main thread. After a
     * successful fetch, CloudSyncManager is notified, and state is set back to IDLE because
     * fetchSnapshot left it at FETCHING.
     */
    public static void onSignIn(GoogleSignInAccount account) {
        if (account != null) {
            GoogleGameSyncV2.account = account;
            snapshotsClient = Games.getSnapshotsClient((Context) ExtensionManager.activityContext, account);
            if (fetchSnapshot()) {
                CloudSyncManager.onCloudDataFetched();
                state = GameSyncStates.IDLE;
            }
        }
    }

    /**
     * Later fetch and commit calls return false until onSignIn runs again.
     */
    public static void signOut() {
        snapshotsClient = null;
        account = null;
    }


    public enum GameSyncStates {
        IDLE,
        FETCHING,
        COMMITING
    }
}
