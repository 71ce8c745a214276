package com.taltavik.riextensions.InAppMessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayErrorListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Logs the reason Firebase gives for failing to display an in-app message.
 */
public final class FirebaseInAppMessagingImpl$3
  implements FirebaseInAppMessagingDisplayErrorListener
{
  @Override
  public void displayErrorEncountered(InAppMessage message, FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason errorReason)
  {
    Debug.log("<FirebaseInAppMessaging>" + "Message error " + errorReason.name());
  }
}
