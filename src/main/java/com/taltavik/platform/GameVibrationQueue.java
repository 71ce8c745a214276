/*
 * Keeps three vibration slots, each moving between dead (1), alive (2) and sleeping (3). A flushed
 * vibrate call starts the first dead slot and puts every other alive slot to sleep, while a call
 * without flush resets all slots. The fixed update calls tick once per step. Each tick advances
 * every slot's timer by one frame; when a timer reports it is finished, that slot is reset and
 * every sleeping slot is woken to resume for its remaining time.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;

public class GameVibrationQueue{

    public VibrationEvent[] events;

    public GameVibrationQueue(){

        events = new VibrationEvent[3];

        for(int i=0; i<events.length; i++)
            events[i] = new VibrationEvent();
    }

    public void draw(PolygonSpriteBatch spriteBatch){
    }

    public final void resetAll(){
        for(int i=0; i<events.length; i++){
            VibrationEvent e = events[i];
            int state = e.state;
            e.reset();
        }

    }

    public void tick(){
        for(int i=0; i<events.length; i++){
            // isFinished advances the timer by one frame, so this loop moves every slot's timer
            // forward once per tick, whatever the slot's state.
            if(events[i].isFinished()){
                events[i].reset();
                for(int j=0; j<events.length; j++)
                    events[j].wake();
            }
        }
    }

    // starts the vibration on the first free event and puts the others to sleep, otherwise resets all events
    public void vibrate(float leftStrength , float rightStrength , int millis , boolean flush){
        // vendorId records the slot that took the vibration. It stays -1 when no slot is dead, and
        // then the loop below sleeps every alive slot without starting a new one.
        if(flush){
            int vendorId = -1;
            for(int i=0; i<events.length; i++){
                VibrationEvent e = events[i];
                if(!e.start(leftStrength , rightStrength , millis))
                    continue;
                vendorId = i;
                break;
            }

            for(int i=0; i<events.length; i++){
                if(i == vendorId)
                    continue;
                events[i].sleep();
            }
            return;
        }
        resetAll();
    }

    /**
     * Shared by all queues, so ids keep counting up across instances: the first queue's slots get
     * 1, 2 and 3, and a second queue's get 4, 5 and 6.
     */
    public static int idCounter = 0;
    public class VibrationEvent {

        public Timer timer;
        public int state;
        public float leftStrength;
        public float rightStrength;
        public int id;

        public VibrationEvent(){
            timer = new Timer(1.0f);
            id = ++idCounter;
            state = 1; //DEAD
        }

        public boolean start(float leftStrength , float rightStrength , int millis){
            // Only a dead slot accepts a vibration; an alive or sleeping slot returns false, so
            // vibrate moves on to the next slot.
            if(state == 1){
                this.leftStrength = leftStrength;
                this.rightStrength = rightStrength;
                state = 2;//ALIVE
                timer.setDurationSeconds((float) millis / 1000);
                timer.start();

                return true;
            }
            return false;
        }

        public void reset(){
            state = 1;
            leftStrength = 0;
            rightStrength = 0;
            timer.stop();
        }

        public void sleep(){
            if(state == 2)
                state = 3; //SLEEP
        }

        public boolean isFinished(){
            return timer.advance(1);
        }

        public boolean wake(){
            if(state == 3){
                // Rebuilds the remaining duration (frames not yet elapsed, at 60 per second). For
                // example, a 60-frame timer with 45 frames elapsed gives 250 ms.
                int millis = (int) ((timer.getDuration() - timer.getElapsedFrames()) / 60.0f * 1000.0f);
                timer.setDurationSeconds((float) millis / 1000);
                timer.start();
                state = 2;

                return true;
            }

            return false;
        }

        @Override
        public String toString(){
            if(state == 2)
                return "ALIVE: " + timer.getElapsedFrames();
            else if(state == 1)
                return "DEAD";
            else if(state == 3)
                return  "SLEEP: " + timer.getElapsedFrames();
            else
                return "" + state;
        }
    }

}
