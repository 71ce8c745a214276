package com.taltavik.riextensions.InAppMessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Logs each in-app message impression, without message details.
 */
public final class FirebaseInAppMessagingImpl$2
  implements FirebaseInAppMessagingImpressionListener
{
  @Override
  public void impressionDetected(InAppMessage message)
  {
    Debug.log("<FirebaseInAppMessaging>" + "Message Impression");
  }
}
