/*
 * Keeps a queue of timed item builds, both in the static queue list and in Storage under
 * "buildQueue" as entries of colon-separated fields, each followed by '|'. startBuild adds a task
 * to the list, schedules a notification and appends the task to storage. completeFinishedTasks
 * removes due tasks from the list and from storage, then hands them to
 * InformationCenter.applyPurchase. loadQueue rebuilds the list from storage and completes tasks
 * that came due meanwhile. initQueue or loadQueue must create the list before any other method
 * reads it.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

public class ItemBuilder {

    /**
     * One pending build; toString gives the exact stored form that the string constructor reads
     * back.
     */
    public static class BuildQueueTask{
        public String itemName;
        public int slot;
        public int attribute;
        /**
         * Absolute time on PlatformService.getLocalTime()'s clock, set as start time plus build
         * time, so it can be compared with the current time directly.
         */
        public long finishTime;
        public int state;
        public BuildQueueTask(String itemName, int slot, int attribute, long finishTime, int state) {
            this.itemName = itemName;
            this.slot = slot;
            this.finishTime = finishTime;
            this.attribute = attribute;
            this.state = state;
        }
        public String toString(){
            return itemName+":"+slot+":"+attribute+":"+finishTime+":"+state;
        }
        /**
         * Parses the stored form: fields 0 to 3 give the name, slot, attribute and finish time.
         */
        public BuildQueueTask(String line){
            String[] parts = Utility.splitString(line, ":");
            itemName = parts[0];
            slot = Integer.parseInt(parts[1]);
            attribute = Integer.parseInt(parts[2]);
            finishTime = Long.parseLong(parts[3]);
        }
    }
    public static ArrayList queue;

    public static void initQueue() {
        ItemBuilder.queue =new ArrayList();
    }

    /**
     * A task is identified by item name and slot together; startBuild uses this check to ignore a
     * second build of the same pair.
     */
    public static boolean isQueued(String itemName, int slot) {
        for (int i=0; i  < queue.size(); i++) {
            BuildQueueTask task = ((BuildQueueTask)queue.get(i));
            if(task.itemName.equals(itemName)&&task.slot==slot){
                return true;
            }
        }
        return false;
    }

    /**
     * The test is strictly less than, so a task whose finish time equals the current time waits
     * for a later call. Each due task is taken out of memory and storage before its purchase is
     * applied.
     */
    public static void completeFinishedTasks() {
        for (int i=0; i  < queue.size(); i++) {
            if(((BuildQueueTask)queue.get(i)).finishTime < PlatformService.getLocalTime()){
                BuildQueueTask task = ((BuildQueueTask)queue.get(i));
                queue.removeAt(i);
                removeFromStorage(task);
                InformationCenter.applyPurchase(task.itemName, task.slot, task.attribute, task.state);
            }
        }
    }

    /**
     * Negative for a task that is overdue but not yet completed; -1 when no task matches the name
     * and slot.
     */
    public static long getRemainingTime(String itemName,int slot) {
        for (int i=0; i  < queue.size(); i++) {
            BuildQueueTask task = ((BuildQueueTask)queue.get(i));
            if(task.itemName.equals(itemName)&&task.slot==slot){
                return task.finishTime-PlatformService.getLocalTime();
            }
        }
        return -1;
    }

    /**
     * Replaces any existing list, so it also serves as initialisation; an empty stored string
     * leaves an empty queue. Every restored task is registered as a pending purchase before due
     * ones are completed.
     */
    public static void loadQueue() {
        queue = new ArrayList();
        String q = Storage.getString("buildQueue","");
        if(q.length()<1){
            return;
        }
        String[] qParts = Utility.splitString(q,"\\|");
        for (int i = 0; i < qParts.length; i++) {
            BuildQueueTask buildQueueTask = new BuildQueueTask(qParts[i]);
            queue.add(buildQueueTask);
            InformationCenter.addPendingPurchase(buildQueueTask.itemName,buildQueueTask.slot);
        }

        completeFinishedTasks();


    }
    /**
     * Uses the same hashString(itemName) notification id that startBuild scheduled with. It sets
     * the finish time to now and the state to 2, so a later completeFinishedTasks call applies it
     * once the clock has passed that time. Storage keeps the original entry.
     */
    public static void completeBuild(String itemName,int slot) {
        for (int i=0; i  < queue.size(); i++) {
            if(((BuildQueueTask)queue.get(i)).itemName.equals(itemName)&&((BuildQueueTask)queue.get(i)).slot==slot){
                NotificationManager.cancelNotification(PlatformService.hashString(itemName));
                ((BuildQueueTask)queue.get(i)).state=2;
                ((BuildQueueTask)queue.get(i)).finishTime=PlatformService.getLocalTime();

            }
        }
    }

    /**
     * Rebuilds the stored string without the entry matching the task's name and slot, adding '|'
     * after each kept entry as saveToStorage does.
     */
    public static void removeFromStorage(BuildQueueTask task){
        String q ="";
        String savedData = Storage.getString("buildQueue","");

        if(savedData.length()<1){
            return;
        }

        String[] tasks = Utility.splitString(savedData,"\\|");
        // No index reaches this starting value, so if nothing matches every entry is kept; if
        // several match, only the last is dropped.
        int deletionIndex=99999999;

        for (int i = 0; i < tasks.length; i++) {
            String bTask= tasks[i];
            String[] prams = Utility.splitString(bTask,":");
            String itemName=prams[0];
            int slot=Integer.parseInt(prams[1]);

            if(itemName.equals(task.itemName)&&slot==task.slot){
                deletionIndex=i;
            }
        }
        for (int i = 0; i < tasks.length; i++) {
            if(i != deletionIndex){
                q=q+tasks[i]+"|";
            }
        }

        Storage.putString("buildQueue",q);

    }

    public static void saveToStorage(BuildQueueTask task){
        String q = Storage.getString("buildQueue","");
        q = q + task+"|";
        Storage.putString("buildQueue",q);
    }

    /**
     * A time of 0 schedules no notification and makes the task due at once. Example: time 60 at
     * local time 1000 gives finishTime 1060 and appends "name:slot:attr:1060:state|" to storage.
     * The time is cast to int for the notification.
     */
    public static void startBuild(String itemName,int slot,int attrIndex, long time,int state) {
        if(isQueued(itemName,slot)){
            return;
        }

        if(time !=0) {
            String infoText = "Your "+InformationCenter.getName(itemName)+" is ready to rock, come and join the battle.";
            Debug.logInfo("BUILD SCHEDULED:::: "+time);
            NotificationManager.scheduleNotificationInBackground(PlatformService.hashString(itemName), (int) time, "Alpha Guns 2", infoText);
        }
        Debug.logInfo("Started Building "+itemName+" attribute "+attrIndex+" with build time "+time);
        BuildQueueTask task = new BuildQueueTask(itemName,slot,attrIndex,PlatformService.getLocalTime()+time,state);
        queue.add(task);
        saveToStorage(task);
    }
}
