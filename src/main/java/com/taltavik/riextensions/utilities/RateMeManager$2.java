package com.taltavik.riextensions.utilities;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;

public final class RateMeManager$2  implements Runnable
{
    @Override
    public void run()
    {
        // Without a cached ReviewInfo nothing is launched and dialogueListener is never notified.
        if ( RateMeManager.reviewInfo != null )
        {
            // 3. Launch the RateMe request
            Task<Void> flow = RateMeManager.reviewManager.launchReviewFlow((Activity) ExtensionManager.appContext, RateMeManager.reviewInfo);
            // The prompt time is taken when the flow is launched, before the user has finished
            // with it.
            RateMeManager.recordPromptTime(System.currentTimeMillis());
            RateMeManager.setReviewInProgress(true);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The flow is complete.
                    RateMeManager.executor.submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            RateMeManager.log("task " + (task.isSuccessful() ? task.getResult() : null));
                            if ( task.getException() != null )
                            {
                                RateMeManager.log("getException " + task.getException());
                            }
                            RateMeManager.setReviewInProgress(false);
                            if (RateMeManager.dialogueListener != null) RateMeManager.dialogueListener.onDialogueDismissed();
                        }
                    });
                }
            });
            flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    long currTime = System.currentTimeMillis();
                }
            });

        }
    }
}
