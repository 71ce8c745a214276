/*
 * Builds and plays one entity's part in a cinematic. fromJson reads the JSON sections for
 * location, rotation, game actions, UVs, vertices, scale, colour and sound, and turns each into a
 * timeline of key frames that is sorted and stored in timeLines. computeDuration takes the latest
 * key-frame index across all timelines as the play length. Each update then moves currentTime
 * forward or backward by speed times the entity's deltaTime and asks every timeline whether a key
 * frame was reached, applying it to the entity. When an end is reached, the cinematic is told once
 * through onActorFinished.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.timeLine.AnimationStateCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicActionTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ColorCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.LocationCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.RotationCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ScaleCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.UVCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.VertexCinematicTimeLine;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * The usual life cycle is fromJson, then setEntity, then start, then repeated update calls.
 * Optional calls to reverse go between updates, and dispose comes last. fromJson does not store
 * the entity it is given, so update needs setEntity first because it reads entity.deltaTime.
 */
public class EntityTimeLineManager {
    /**
     * Shared by all instances and bumped once per construction, so the first manager gets id 0,
     * the next 1, and so on.
     */
    public static int instanceCounter = 0;

    /**
     * Holds CinematicTimeLine subclasses in the order fromJson parsed them. It is raw, so every
     * reader casts each element back to CinematicTimeLine.
     */
    public ArrayList timeLines = new ArrayList();
    /**
     * A value of 1 plays forward and -1 plays backward. A value of 0 makes update return at once
     * without advancing.
     */
    public int direction;

    /**
     * Starts at -1, so the first forward update queries the timelines at time -1, before any key
     * frame at 0.
     */
    public float currentTime;
    public float speed;
    public Entity entity;
    public Cinematic cinematic;

    /**
     * Checked at the end of update together with resumePending, and reset to -1 once it has fired.
     */
    public float resumeTime;
    public boolean resumePending;

    /**
     * Set to the largest timeline index by computeDuration or refreshDuration. Integer.MIN_VALUE
     * when there are no timelines.
     */
    public int duration;
    /**
     * Makes sure onActorFinished fires only once per run. start clears it again.
     */
    public boolean finished;

    public final int instanceId;

    /**
     * Set by fromJson after a UV timeline is parsed. parseVertexTimeLine checks it to keep UV
     * faces in step when it reorders vertex faces.
     */
    public boolean hasUvLine;

    /**
     * The change in the first face's first U coordinate between the first two UV key frames, as
     * they appear in the JSON.
     */
    public float uvScrollOffset;

    /**
     * The nested class names double as JSON keys. fromJson reads the "Location" and "Scale"
     * sections by their simple class names, and the "color" section by Color's name in lower case.
     * The rotation and scale parsers reuse the Location field names.
     */
    public static class JSONKeys {
        public static class Location {
            public static final String BEZIER_HANDLES = "bezier_handles";
            public static final String HANDLE_LEFT_X = "handle_left_x";
            public static final String HANDLE_LEFT_Y = "handle_left_y";
            public static final String HANDLE_RIGHT_X = "handle_right_x";
            public static final String HANDLE_RIGHT_Y = "handle_right_y";
            public static final String INTERPOLATION = "interpolation";
            public static final String TIME = "time";

            public static final String X = "x";
            public static final String Y = "y";
            public static final String Z = "z";
        }

        public static class Audio {

        }

        public static class Color {

        }

        public static class GameAction {

            public static class Animation {

            }
        }

        public static class Mesh {

        }

        public static class Rotation {

        }

        public static class Scale {

        }

    }

    /**
     * Every new manager plays forward at normal speed from time -1. It is not finished and has no
     * pending resume.
     */
    public EntityTimeLineManager() {
        instanceId = instanceCounter++;
        direction = 1;
        currentTime = -1;
        speed = 1;
        resumePending = false;
        finished = false;
    }

    public static void init() {

    }

    /**
     * Reads the game-action entries that do not mention "animation". parseAnimationTimeLine takes
     * the others from the same JSON array. Both the action and time strings have single quotes
     * stripped before use.
     */
    public static void parseActionTimeLine(EntityTimeLineManager animator, JsonValue timeline) {
        CinematicActionTimeLine actionTimeLine = new CinematicActionTimeLine();

        KeyFrame[] tempKeyFrames = new KeyFrame[timeline.size];
        int index = 0;

        for (int j = 0; j < timeline.size; j++) {
            String event = timeline.get(j).getString("action");
             event = event.replace("\'","");
            if (!event.contains("animation")) {
                float time = Float.parseFloat(timeline.get(j).getString("time").replace("'", ""));
                // The action text is split into pipe-separated fields. Field 0 names the event,
                // and the whole array, including field 0, is kept as targetNames.
                String[] out = Utility.splitString(event, "\\|");
                KeyFrame actionKeyFrame = new KeyFrame((int) time);
                // interpolation records the frame's position among the kept entries only, not its
                // index in the JSON array.
                actionKeyFrame.interpolation = index;
                actionKeyFrame.event = out[0].trim();
                actionKeyFrame.targetNames = out;

                tempKeyFrames[index] = actionKeyFrame;
                index++;
            }
        }

        // When every entry was an animation entry, no action timeline is added at all, so
        // timeLines never holds an empty one from here.
        if (index == 0) {
            return;
        }
        // The oversized temp array is copied down to exactly the kept count, so keyFrames has no
        // null slots.
        actionTimeLine.keyFrames = new KeyFrame[index];

        for (int j = 0; j < actionTimeLine.keyFrames.length; j++) {
            actionTimeLine.keyFrames[j] = tempKeyFrames[j];
        }

        // Sorting must come before the next two lines: after it, keyFrames[0] is the starting
        // frame and the last frame's frameIndex becomes index, which computeDuration uses as this
        // timeline's length.
        actionTimeLine.sortKeyFrames();

        actionTimeLine.currentKeyFrame = actionTimeLine.keyFrames[0];
        actionTimeLine.index = actionTimeLine.keyFrames[actionTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(actionTimeLine);
    }

    /**
     * Reads only entries whose action text contains "animation". For example, "animation|walk|3|1"
     * gives text "walk", actionId 3 and looping true. Fields 2 and 3 must parse as integers, or
     * parseInt throws.
     */
    public static void parseAnimationTimeLine(EntityTimeLineManager animator, JsonValue timeline) {
        AnimationStateCinematicTimeLine animationTimeLine = new AnimationStateCinematicTimeLine();

        KeyFrame[] tempKeyFrames = new KeyFrame[timeline.size];
        int index = 0;

        for (int j = 0; j < timeline.size; j++) {
            String event = timeline.get(j).getString("action");

            event = event.replace("\'","");
            if (event.contains("animation")) {
                float time = Float.parseFloat(timeline.get(j).getString("time").replace("'", ""));
                String[] out = Utility.splitString(event, "\\|");
                int actionID = Integer.parseInt(out[2].trim());
                int type = Integer.parseInt(out[3].trim());
                KeyFrame animationKeyFrame = new KeyFrame((int) time);
                animationKeyFrame.interpolation = index;
                animationKeyFrame.text = out[1].trim();
                // repeatCount holds a hash of the animation name, not a repeat count.
                animationKeyFrame.repeatCount = PlatformService.hashString(animationKeyFrame.text);
                animationKeyFrame.actionId = actionID;
                // Only a type of exactly 1 means looping. Any other number gives a frame that
                // plays once.
                animationKeyFrame.looping = type == 1;
                tempKeyFrames[index] = animationKeyFrame;
                index++;
            }
        }

        if (index == 0) {
            return;
        }
        animationTimeLine.keyFrames = new KeyFrame[index];

        for (int j = 0; j < animationTimeLine.keyFrames.length; j++) {
            animationTimeLine.keyFrames[j] = tempKeyFrames[j];
        }

        animationTimeLine.sortKeyFrames();

        animationTimeLine.currentKeyFrame = animationTimeLine.keyFrames[0];
        animationTimeLine.index = animationTimeLine.keyFrames[animationTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(animationTimeLine);

    }

    /**
     * Builds one key frame per sound entry, keeping the JSON index in interpolation. The parameter
     * e is not read here.
     */
    public static void parseAudioTimeLine(EntityTimeLineManager animator, JsonValue timeline, Entity e) {
        AudioCinematicTimeline audioTimeLine = new AudioCinematicTimeline();


        audioTimeLine.keyFrames = new KeyFrame[timeline.size];

        for (int j = 0; j < timeline.size; j++) {
            String event = timeline.get(j).getString("action").replace("'", "");
            // As in the other parsers, this time value is stripped of quotes before parsing.
            float time = Float.parseFloat(timeline.get(j).getString("time").replace("'", ""));
            KeyFrame audioFrame = new KeyFrame((int) time);
            audioFrame.interpolation = j;
            audioFrame.sounds = new DictionaryKeyValue();


            // Entries without both path and name still get a key frame, but only their event text
            // is stored.
            if (timeline.get(j).has("path") && timeline.get(j).has("name")) {
                String path = timeline.get(j).getString("path").replace("'", "");


                // Backslashes are turned into forward slashes before hashing, so a path written
                // with either separator maps to the same audioId and loaded sound.
                path = path.replace("\\", "/");
                String name = timeline.get(j).getString("name").replace("'", "");

                int audioId = PlatformService.hashString(path);

                // A "stop" event only records the name and id of the sound to stop. Every other
                // event loads the sound and needs loopCount, volume, pitch and pan, stored in
                // toValue, positionX, positionY and rotation.
                if (!event.equals("stop")) {
                    SoundManager.loadSound(audioId, path);
                    audioFrame.sounds.put(name, SoundManager.getLoadedSound(audioId));
                    audioFrame.toValue = Integer.parseInt(timeline.get(j).getString("loopCount").replace("'", ""));
                    audioFrame.positionX = Float.parseFloat(timeline.get(j).getString("volume").replace("'", ""));
                    audioFrame.positionY = Float.parseFloat(timeline.get(j).getString("pitch").replace("'", ""));
                    audioFrame.rotation = Float.parseFloat(timeline.get(j).getString("pan").replace("'", ""));
                }
                audioFrame.animation = name;
                audioFrame.fromValue = audioId;
            }
            audioFrame.sound = event;
            audioTimeLine.keyFrames[j] = audioFrame;

        }


        audioTimeLine.sortKeyFrames();

        audioTimeLine.currentKeyFrame = audioTimeLine.keyFrames[0];
        audioTimeLine.index = audioTimeLine.keyFrames[audioTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(audioTimeLine);
    }

    /**
     * One key frame per entry, with the four colour channels parsed from quoted strings. The
     * parameter e is not read.
     */
    public static void parseColorTimeLine(EntityTimeLineManager animator, JsonValue timeline, Entity e) {
        ColorCinematicTimeLine colorTimeLine = new ColorCinematicTimeLine();


        colorTimeLine.keyFrames = new KeyFrame[timeline.size];

        for (int j = 0; j < timeline.size; j++) {
            float red = Float.parseFloat(timeline.get(j).getString("red").replace("'", ""));
            float green = Float.parseFloat(timeline.get(j).getString("green").replace("'", ""));
            float blue = Float.parseFloat(timeline.get(j).getString("blue").replace("'", ""));
            float alpha = Float.parseFloat(timeline.get(j).getString("alpha").replace("'", ""));
            float time = Float.parseFloat(timeline.get(j).getString("time").replace("'", ""));
            int type;

            KeyFrame colorFrame = new KeyFrame((int) time);
            // Only "LINEAR" gives type 0. Every other interpolation name, including "BEZIER",
            // gives 1, unlike the location parser.
            type = timeline.get(j).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1;

            colorFrame.type = type;
            colorFrame.interpolation = j;
            // The channels are stored in the key frame's offset and scale fields: red and green in
            // offsetX and offsetY, blue and alpha in scaleX and scaleY.
            colorFrame.offsetX = red;
            colorFrame.offsetY = green;
            colorFrame.scaleX = blue;
            colorFrame.scaleY = alpha;
            colorTimeLine.keyFrames[j] = colorFrame;

        }

        colorTimeLine.sortKeyFrames();

        colorTimeLine.currentKeyFrame = colorTimeLine.keyFrames[0];
        colorTimeLine.index = colorTimeLine.keyFrames[colorTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(colorTimeLine);
    }

    /**
     * Parses position key frames. Every entry must have x, y, z, time and interpolation, or
     * getString throws.
     */
    public static void parseLocationTimeLine(EntityTimeLineManager animator, JsonValue timeline) {
        LocationCinematicTimeLine locationTimeLine = new LocationCinematicTimeLine();

        locationTimeLine.keyFrames = new KeyFrame[timeline.size];

        for (int j = 0; j < timeline.size; j++) {
            float x = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.X).replace("'", ""));
            float y = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.Y).replace("'", ""));
            float z = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.Z).replace("'", ""));
            float time = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.TIME).replace("'", ""));

            KeyFrame locationFrame = new KeyFrame((int) time);

            String type = timeline.get(j).getString(JSONKeys.Location.INTERPOLATION).replace("'", "");
            // Interpolation codes: LINEAR gives 0, BEZIER gives 2, and any other name gives 1.
            if (type.equals("LINEAR"))
                locationFrame.type = 0;
            else if (type.equals("BEZIER"))
                locationFrame.type = 2;
            else
                locationFrame.type = 1;

            locationFrame.interpolation = j;
            // The coordinates are stored in startTime, endTime and frameDuration, which hold x, y
            // and z for this timeline.
            locationFrame.startTime = x;
            locationFrame.endTime = y;
            locationFrame.frameDuration = z;
            // Handle sets "0" and "1" each fill one row of four values: left x, left y, right x,
            // right y. A missing set leaves its row at zero.
            if (timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES) != null) {
                locationFrame.keyValues = new float[2][4];
                for (int k = 0; k <= 1; k++)
                    if (timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "") != null) {
                        locationFrame.keyValues[k][0] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_LEFT_X).replace("'", ""));
                        locationFrame.keyValues[k][1] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_LEFT_Y).replace("'", ""));
                        locationFrame.keyValues[k][2] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_RIGHT_X).replace("'", ""));
                        locationFrame.keyValues[k][3] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_RIGHT_Y).replace("'", ""));
                    }
            }

            locationTimeLine.keyFrames[j] = locationFrame;
        }

        locationTimeLine.sortKeyFrames();

        locationTimeLine.currentKeyFrame = locationTimeLine.keyFrames[0];
        locationTimeLine.index = locationTimeLine.keyFrames[locationTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(locationTimeLine);
    }

    /**
     * Same layout as the location parser, but each angle is stored relative to the entity's setup
     * rotation.
     */
    public static void parseRotationTimeLine(EntityTimeLineManager animator, JsonValue timeline, Entity e) {
        RotationCinematicTimeLine rotationTimeLine = new RotationCinematicTimeLine();


        rotationTimeLine.keyFrames = new KeyFrame[timeline.size];

        for (int j = 0; j < timeline.size; j++) {
            float x = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.X).replace("'", ""));
            float y = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.Y).replace("'", ""));
            float z = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.Z).replace("'", ""));
            float time = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.TIME).replace("'", ""));

            KeyFrame rotationFrame = new KeyFrame((int) time);

            String type = timeline.get(j).getString(JSONKeys.Location.INTERPOLATION).replace("'", "");
            if (type.equals("LINEAR"))
                rotationFrame.type = 0;
            else if (type.equals("BEZIER"))
                rotationFrame.type = 2;
            else
                rotationFrame.type = 1;

            rotationFrame.interpolation = j;
            // For example, an x of 90 with a setup rotation x of 30 is stored as 60.
            rotationFrame.startTime = x - e.setUpRotation.x;
            rotationFrame.endTime = y - e.setUpRotation.y;
            rotationFrame.frameDuration = z - e.setUpRotation.z;
            // Only handle set "2" is read, into a single row. If bezier_handles exists but has no
            // "2" entry, the chained get calls fail.
            if (timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES) != null) {
                rotationFrame.keyValues = new float[1][4];
                for (int k = 0; k <= 0; k++) {
                    rotationFrame.keyValues[k][0] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get("2").getString(JSONKeys.Location.HANDLE_LEFT_X).replace("'", ""));
                    rotationFrame.keyValues[k][1] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get("2").getString(JSONKeys.Location.HANDLE_LEFT_Y).replace("'", ""));
                    rotationFrame.keyValues[k][2] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get("2").getString(JSONKeys.Location.HANDLE_RIGHT_X).replace("'", ""));
                    rotationFrame.keyValues[k][3] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get("2").getString(JSONKeys.Location.HANDLE_RIGHT_Y).replace("'", ""));
                }

            }

            rotationTimeLine.keyFrames[j] = rotationFrame;
        }

        rotationTimeLine.sortKeyFrames();

        rotationTimeLine.currentKeyFrame = rotationTimeLine.keyFrames[0];
        rotationTimeLine.index = rotationTimeLine.keyFrames[rotationTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(rotationTimeLine);
    }

    /**
     * Same layout as the location parser, but each value is stored as a ratio to the entity's
     * setup scale.
     */
    public static void parseScaleTimeLine(EntityTimeLineManager animator, JsonValue timeline, Entity e) {
        ScaleCinematicTimeLine scaleTimeLine = new ScaleCinematicTimeLine();

        scaleTimeLine.keyFrames = new KeyFrame[timeline.size];

        for (int j = 0; j < timeline.size; j++) {
            float x = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.X).replace("'", ""));
            float y = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.Y).replace("'", ""));
            float z = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.Z).replace("'", ""));
            float time = Float.parseFloat(timeline.get(j).getString(JSONKeys.Location.TIME).replace("'", ""));

            KeyFrame scaleFrame = new KeyFrame((int) time);

            String type = timeline.get(j).getString(JSONKeys.Location.INTERPOLATION).replace("'", "");
            if (type.equals("LINEAR"))
                scaleFrame.type = 0;
            else if (type.equals("BEZIER"))
                scaleFrame.type = 2;
            else
                scaleFrame.type = 1;

            scaleFrame.interpolation = j;
            // For example, an x of 2 with a setup scale x of 0.5 is stored as 4.
            scaleFrame.startTime = x / e.setUpScale.x;
            scaleFrame.endTime = y / e.setUpScale.y;
            scaleFrame.frameDuration = z / e.setUpScale.z;
            if (timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES) != null) {
                scaleFrame.keyValues = new float[2][4];
                for (int k = 0; k <= 1; k++)
                    if (timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "") != null) {
                        scaleFrame.keyValues[k][0] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_LEFT_X).replace("'", ""));
                        scaleFrame.keyValues[k][1] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_LEFT_Y).replace("'", ""));
                        scaleFrame.keyValues[k][2] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_RIGHT_X).replace("'", ""));
                        scaleFrame.keyValues[k][3] = Float.parseFloat(timeline.get(j).get(JSONKeys.Location.BEZIER_HANDLES).get(k + "").getString(JSONKeys.Location.HANDLE_RIGHT_Y).replace("'", ""));
                    }
            }

            scaleTimeLine.keyFrames[j] = scaleFrame;
        }

        scaleTimeLine.sortKeyFrames();

        scaleTimeLine.currentKeyFrame = scaleTimeLine.keyFrames[0];
        scaleTimeLine.index = scaleTimeLine.keyFrames[scaleTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(scaleTimeLine);

    }

    /**
     * Each section is parsed only when present and non-empty. Every parser appends its timeline to
     * the same animator, so the order of calls below sets the order of timeLines.
     */
    public static EntityTimeLineManager fromJson(JsonValue json, Cinematic cinematic, Entity e) {
        EntityTimeLineManager animator = new EntityTimeLineManager();
        animator.cinematic = cinematic;

        JsonValue locationTimeLine = json.get(JSONKeys.Location.class.getSimpleName());
        if (locationTimeLine != null && locationTimeLine.size > 0)
            parseLocationTimeLine(animator, locationTimeLine);

        // The rotation, game-action, UV, vertex and sound sections use literal keys, not JSONKeys
        // class names.
        JsonValue rotationTimeLine = json.get("ROTATION");
        if (rotationTimeLine != null && rotationTimeLine.size > 0)
            parseRotationTimeLine(animator, rotationTimeLine, e);

        JsonValue actionTimeLine = json.get("gameAction");
        if (actionTimeLine != null && actionTimeLine.size > 0)
        {
            // Both parsers read the same array: the animation timeline takes the "animation"
            // entries and the action timeline takes the rest.
            parseAnimationTimeLine(animator, actionTimeLine);
            parseActionTimeLine(animator, actionTimeLine);
        }


        // UVs must be parsed before vertices. parseVertexTimeLine checks hasUvLine and swaps faces
        // in the UV timeline that is already stored.
        JsonValue uvsTimeLine = json.get("UVS");
        if (uvsTimeLine != null && uvsTimeLine.size > 0) {
            parseUvTimeLine(animator, uvsTimeLine);
            animator.hasUvLine = true;
        }
        JsonValue vertexTimeLine = json.get("Vertices");
        if (vertexTimeLine != null && vertexTimeLine.size > 0)
            parseVertexTimeLine(animator, vertexTimeLine, e);

        JsonValue scaleTimeLine = json.get(JSONKeys.Scale.class.getSimpleName());
        if (scaleTimeLine != null && scaleTimeLine.size > 0)
            parseScaleTimeLine(animator, scaleTimeLine, e);

        JsonValue colorTimeLine = json.get(JSONKeys.Color.class.getSimpleName().toLowerCase());
        if (colorTimeLine != null && colorTimeLine.size > 0)
            parseColorTimeLine(animator, colorTimeLine, e);

        JsonValue audioTimeLine = json.get("sound");
        if (audioTimeLine != null && audioTimeLine.size > 0)
            parseAudioTimeLine(animator, audioTimeLine, e);


        // Runs after all parsers so that duration covers every timeline. With no sections,
        // duration stays Integer.MIN_VALUE.
        animator.computeDuration();

        return animator;

    }

    /**
     * Each entry holds a nested string of faces and vertices. For example,
     * "[[(0.1,0.2),(0.3,0.4)]]" gives one face with two vertices, each a U,V pair.
     */
    public static void parseUvTimeLine(EntityTimeLineManager animator, JsonValue uvsTimeLine) {
        UVCinematicTimeLine uvTimeLine;
        uvTimeLine = new UVCinematicTimeLine();
        uvTimeLine.keyFrames = new KeyFrame[uvsTimeLine.size];

        for (int j = 0; j < uvsTimeLine.size; j++) {
            float time = Float.parseFloat(uvsTimeLine.get(j).getString("time").replace("'", ""));

            // The int cast truncates first, so a time of 12.7 becomes frame 12. Math.round of an
            // int does not change it.
            KeyFrame frame = new KeyFrame(Math.round((int) (time)));

            String type = uvsTimeLine.get(j).getString("interpolation").replace("'", "");
            frame.type = (type.equals("LINEAR") ? 0 : 1);
            frame.interpolation = j;

            // Splitting on "],[" separates the faces. The outer brackets survive only on the first
            // and last pieces, so only those two need stripping.
            String[] faces = Utility.splitString(uvsTimeLine.get(j).getString("UVS"), "],\\[");
            faces[0] = faces[0].replace("[", "");
            faces[faces.length - 1] = faces[faces.length - 1].replace("]", "");


            //checking the faces and creating the parsed keyframe
            frame.faces = new PolygonFace[faces.length];
            for (int k = 0; k < faces.length; k++) {
                frame.faces[k] = new PolygonFace();

                // Splitting on "),(" separates the vertices. As with faces, only the first and
                // last pieces carry leftover brackets and parentheses.
                String[] keys = Utility.splitString(faces[k], "\\),\\(");
                keys[0] = keys[0].replace("[", "").replace("(", "");
                keys[keys.length - 1] = keys[keys.length - 1].replace("]", "").replace(")", "");


                // Each vertex takes five floats. Slots 0 to 2 stay zero here, and
                // parseVertexTimeLine fills positions into its own faces.
                frame.faces[k].vertices = new float[keys.length * 5];

                // each vertex takes 5 floats; the UV pair goes to slots 3 and 4
                for (int l = 0; l < frame.faces[k].vertices.length; l += 5) {
                    String[] values = Utility.splitString(keys[l / 5], ",");
                    frame.faces[k].vertices[l + 3] = Float.parseFloat(values[0]);
                    frame.faces[k].vertices[l + 4] = Float.parseFloat(values[1]);
                }


            }

            uvTimeLine.keyFrames[j] = frame;

        }
        // Read before sorting, so it uses the first two entries in JSON order. For example, U
        // values of 0.2 then 0.5 give 0.3. It needs at least two key frames.
        animator.uvScrollOffset = -(uvTimeLine.keyFrames[0].faces[0].vertices[3] - uvTimeLine.keyFrames[1].faces[0].vertices[3]);

        // Sorting happens after uvScrollOffset is read, but before the vertex parser indexes these
        // key frames.
        uvTimeLine.sortKeyFrames();

        uvTimeLine.currentKeyFrame = uvTimeLine.keyFrames[0];
        uvTimeLine.index = uvTimeLine.keyFrames[uvTimeLine.keyFrames.length - 1].frameIndex;


        animator.timeLines.add(uvTimeLine);
    }


    /**
     * Parses vertex positions, transforms them by the entity's setup rotation and scale, and
     * orders each key frame's faces by depth.
     */
    public static void parseVertexTimeLine(EntityTimeLineManager animator, JsonValue verticesTimeLine, Entity e) {
        VertexCinematicTimeLine vertexTimeLine = new VertexCinematicTimeLine();

        vertexTimeLine.keyFrames = new KeyFrame[verticesTimeLine.size];

        for (int j = 0; j < verticesTimeLine.size; j++) {
            float time = Float.parseFloat(verticesTimeLine.get(j).getString("time").replace("'", ""));

            KeyFrame frame = new KeyFrame((int) time);

            String type = verticesTimeLine.get(j).getString("interpolation").replace("'", "");
            frame.type = (type.equals("LINEAR") ? 0 : 1);
            frame.interpolation = j;


            String[] faces = Utility.splitString(verticesTimeLine.get(j).getString("verts"), "],\\[");
            faces[0] = faces[0].replace("[", "");
            faces[faces.length - 1] = faces[faces.length - 1].replace("]", "");

            //checking the faces and creating the parsed keyframe
            frame.faces = new PolygonFace[faces.length];
            float[] sortArray = new float[faces.length];

            for (int k = 0; k < faces.length; k++) {
                frame.faces[k] = new PolygonFace();

                String[] keys = Utility.splitString(faces[k], "\\),\\(");


                keys[0] = keys[0].replace("[", "").replace("(", "");
                keys[keys.length - 1] = keys[keys.length - 1].replace("]", "").replace(")", "");

                // The depth key is the third value (z) of the face's first vertex. It is used only
                // for the ordering below.
                sortArray[k] = Float.parseFloat(Utility.splitString(keys[0], ",")[2]);

                frame.faces[k].vertices = new float[keys.length * 5];

                for (int l = 0; l < frame.faces[k].vertices.length; l += 5) {
                    String[] values = Utility.splitString(keys[l / 5], ",");
                    float x = Float.parseFloat(values[0]), y = Float.parseFloat(values[1]);
                    // Positions are rotated about the origin by the setup z rotation and scaled by
                    // the setup x and y scale. Only slots 0 and 1 are written, so the z values do
                    // not reach the vertex array.
                    frame.faces[k].vertices[l] = Utility.scaledRotatedX(0, 0, x, y, e.setUpRotation.z, e.setUpScale.x, e.setUpScale.y);
                    frame.faces[k].vertices[l + 1] = Utility.scaledRotatedY(0, 0, x, y, e.setUpRotation.z, e.setUpScale.x, e.setUpScale.y);

                }


            }

            // order faces by the z of their first vertex, keeping the UV faces in step
            if (frame.faces.length > 1) {
                // This exchange sort puts faces in ascending z order. Each swap of sortArray
                // entries is mirrored on the faces array, so they stay paired.
                for (int k = 0; k < frame.faces.length - 1; k++) {
                    for (int s = k + 1; s < frame.faces.length; s++) {
                        float temp;
                        if (sortArray[k] > sortArray[s]) {
                            temp = sortArray[k];
                            sortArray[k] = sortArray[s];
                            sortArray[s] = temp;
                            PolygonFace face = frame.faces[k];
                            frame.faces[k] = frame.faces[s];
                            frame.faces[s] = face;
                            // The same two face slots are swapped in the UV key frame at position
                            // frame.interpolation, which is this entry's JSON index j. This keeps
                            // UV faces lined up with vertex faces.
                            if (animator.hasUvLine) {
                                UVCinematicTimeLine t = null;
                                for (int o=0;o<animator.timeLines.size();o++)
                                {
                                    if (animator.timeLines.get(o) instanceof UVCinematicTimeLine)
                                    {
                                        t = (UVCinematicTimeLine) animator.timeLines.get(o);
                                        break;
                                    }
                                }

                                face = t.keyFrames[frame.interpolation].faces[k];
                                t.keyFrames[frame.interpolation].faces[k] = t.keyFrames[frame.interpolation].faces[s];
                                t.keyFrames[frame.interpolation].faces[s] = face;

                            }
                        }

                    }

                }
            }

            vertexTimeLine.keyFrames[j] = frame;

        }
        // Faces are ordered within each key frame first. Only then are the key frames themselves
        // sorted.
        vertexTimeLine.sortKeyFrames();

        vertexTimeLine.currentKeyFrame = vertexTimeLine.keyFrames[0];

        vertexTimeLine.index = vertexTimeLine.keyFrames[vertexTimeLine.keyFrames.length - 1].frameIndex;

        animator.timeLines.add(vertexTimeLine);
    }


    /**
     * Releases every timeline and deallocates the cinematic and entity through _deallocateClass.
     * timeLines becomes null afterwards, so update, start and the duration methods must not be
     * called after this.
     */
    public void dispose() {
        if (timeLines != null) {
            for (int i = 0; i < timeLines.size(); i++) {
                if (timeLines.get(i) != null) {


                    ((CinematicTimeLine) timeLines.get(i)).release();
                }
            }
            timeLines.clear();
        }
        timeLines = null;

        if (cinematic != null)
            cinematic._deallocateClass();
        cinematic = null;

        if (entity != null)
            entity._deallocateClass();
        entity = null;
    }

    /**
     * Takes the largest index across timelines. For example, indexes of 120 and 300 give a
     * duration of 300.
     */
    public void computeDuration() {
        duration = Integer.MIN_VALUE;

        for (int i = 0; i < timeLines.size(); i++) {
            if (duration < ((CinematicTimeLine) timeLines.get(i)).index)
                duration = ((CinematicTimeLine) timeLines.get(i)).index;
        }

    }


    public int getInstanceId() {
        return instanceId;
    }

    /**
     * Resets each timeline's index from its last key frame, then takes the largest. Call it after
     * key frames are edited so duration matches them. It does not re-sort.
     */
    public void refreshDuration() {
        duration = Integer.MIN_VALUE;
        for (int i = 0; i < timeLines.size(); i++) {
            ((CinematicTimeLine) timeLines.get(i)).index = ((CinematicTimeLine) timeLines.get(i)).keyFrames[((CinematicTimeLine) timeLines.get(i)).keyFrames.length - 1].frameIndex;

            if (duration < ((CinematicTimeLine) timeLines.get(i)).index)
                duration = ((CinematicTimeLine) timeLines.get(i)).index;
        }

    }

    /**
     * Places currentTime one step outside the start of the run: -1 going forward, or duration + 1
     * going backward. Each timeline is then asked to seek its key frame for that direction.
     */
    public void start() {
        finished = false;
        currentTime = -1;

        if (direction == -1) {
            currentTime = duration + 1;
        }

        for (int i = 0; i < timeLines.size(); i++) {
            ((CinematicTimeLine) timeLines.get(i)).seekKeyFrame(direction);
        }
    }

    /**
     * Flips direction and has every timeline swap its key frames. currentTime is left as it is, so
     * playback turns around at its present position.
     */
    public void reverse() {
        direction = -direction;

        for (int i = 0; i < timeLines.size(); i++) {
            ((CinematicTimeLine) timeLines.get(i)).swapKeyFrames();

        }

    }

    public void setEntity(Entity e) {
        entity = e;
    }

    /**
     * Any timeline whose type is among the given types is skipped for this call, but time still
     * advances.
     */
    public void update(CinematicTimeLine.TimeLineType... timeLineTypes) {
        // Stops once playback is past the end it is heading to, or when direction is 0. Overshoot
        // past duration left by the finish step below is clamped back here.
        if ((direction == 1 && currentTime > duration) || (direction == -1 && currentTime < 0) || direction == 0) {
            if (currentTime > duration) {
                currentTime = duration;


            }
            return;
        }
        // timelines whose type is listed are skipped
        timeLineLoop:
        for (int i = 0; i < timeLines.size(); i++) {
            CinematicTimeLine currentTimeInstance = (CinematicTimeLine) timeLines.get(i);
            for (int k = 0, timeLineTypesLength = timeLineTypes.length; k < timeLineTypesLength; k++) {
                CinematicTimeLine.TimeLineType variable = timeLineTypes[k];
                if (currentTimeInstance.type == variable) {
                    continue timeLineLoop;
                }
            }

            // A timeline is applied only when advanceKeyFrame reports a key frame was reached at
            // the truncated current time. Each application is logged, applied to the entity, and
            // reported to the entity.
            if (currentTimeInstance.advanceKeyFrame((int) currentTime, direction, cinematic, entity)) {
                DebugScreenDisplay.logJStat(entity.name + " | " + cinematic.name + " | " + currentTimeInstance.type.name(), (int) currentTime);
                currentTimeInstance.applyFrame(entity, (int) currentTime);
                entity.onCinematicTimeLineApplied(currentTimeInstance, currentTime, cinematic);
            }

        }
        // For example, speed 2 and a deltaTime of 16 move time by 32 per call, with the sign set
        // by direction.
        currentTime += direction * speed * entity.deltaTime;

        // The first time an end is reached, the cinematic is told and the method returns before
        // clamping. currentTime may stay past duration until the next call.
        if (!finished && ((direction == 1 && currentTime >= duration) || (direction == -1 && currentTime <= 0))) {
            finished = true;
            cinematic.onActorFinished(entity, this);
            return;
        }

        // Keeps currentTime within 0 to duration on calls after finished is already set.
        if (currentTime > duration)
            currentTime = duration;
        if (currentTime < 0)
            currentTime = 0;

        // When playback lands on exactly resumeTime with a resume pending, it is forced forward
        // and the resume is cleared. The comparison is exact float equality.
        if (currentTime == resumeTime && resumePending) {
            direction = 1;
            resumePending = false;
            resumeTime = -1;
        }

    }

}
