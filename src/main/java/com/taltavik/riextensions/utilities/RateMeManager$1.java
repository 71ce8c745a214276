package com.taltavik.riextensions.utilities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Creates the ReviewManager once and asks for a ReviewInfo; RateMeManager$2 launches nothing until
 * this request has succeeded and reviewInfo is set.
 */
public final class RateMeManager$1  implements Runnable
{
    @Override
    public void run()
    {
        // 1. Create ReviewManager
        if ( RateMeManager.reviewManager == null ) RateMeManager.reviewManager = ReviewManagerFactory.create((Context) ExtensionManager.appContext);
        // 2. Request reviewInfo; on failure the task carries the error.
        Task<ReviewInfo> request = RateMeManager.reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
        {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task)
            {
                // The result is handled on the single-thread executor, so writes to reviewInfo run
                // one at a time alongside RateMeManager$2's completion work.
                RateMeManager.executor.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( task.isSuccessful() )
                        {
                            //  RateMe was cached  successfully
                            RateMeManager.reviewInfo = task.getResult();
                            RateMeManager.log("Successful rateMe cached ");
                        } else
                        {
                            //  fail to cache RateMe
                            RateMeManager.log("ERROR " + ((ReviewException)task.getException()).getErrorCode());

                            // A failed request drops any earlier ReviewInfo, so the next launch
                            // attempt is skipped until a new request succeeds.
                            RateMeManager.reviewInfo = null;
                        }
                    }
                });
            }
        });
    }
}
