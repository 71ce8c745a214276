package com.taltavik.riextensions.InAppMessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Logs which action of an in-app message was clicked; it has no other effect.
 */
public final class FirebaseInAppMessagingImpl$1
  implements FirebaseInAppMessagingClickListener
{
  @Override
  public void messageClicked(InAppMessage message, Action action)
  {
    Debug.log("<FirebaseInAppMessaging>" + "Message Clicked = " + action.a() + " " + action.b());
  }
}
