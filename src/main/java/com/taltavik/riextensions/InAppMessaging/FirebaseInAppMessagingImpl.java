/*
 * Groups three Firebase In-App Messaging listener implementations, for clicks, impressions and
 * display errors. Each one only writes a line tagged <FirebaseInAppMessaging> through Debug.log
 * and does not act on the message.
 */
package com.taltavik.riextensions.InAppMessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.taltavik.riextensions.utilities.Debug;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayErrorListener;

public class FirebaseInAppMessagingImpl
{
    public static final class MessageClickLogger
      implements FirebaseInAppMessagingClickListener
    {
      @Override
      public void messageClicked(InAppMessage message, Action action)
      {
        // Logs the two values read from the clicked Action; the InAppMessage argument is not read.
        Debug.log("<FirebaseInAppMessaging>" + "Message Clicked = " + action.a() + " " + action.b());
      }
    }

    public static final class MessageImpressionLogger
      implements FirebaseInAppMessagingImpressionListener
    {
      @Override
      public void impressionDetected(InAppMessage message)
      {
        // Logs a fixed line per impression; the message passed in is not inspected.
        Debug.log("<FirebaseInAppMessaging>" + "Message Impression");
      }
    }

    public static final class DisplayErrorLogger
      implements FirebaseInAppMessagingDisplayErrorListener
    {
      @Override
      public void displayErrorEncountered(InAppMessage message, FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason errorReason)
      {
        // The error reason is logged by its enum constant name.
        Debug.log("<FirebaseInAppMessaging>" + "Message error " + errorReason.name());
      }
    }
}
