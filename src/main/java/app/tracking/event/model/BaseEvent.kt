package app.tracking.event.model

import json.schema.JsonConverter
import json.schema.JsonSerializable
import app.network.provider.ServiceProvider
import app.storage.files.IdGenerator
import app.storage.files.util.toJSONArray
import app.storage.files.util.toJsonObjectList
import app.storage.files.util.toStringList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Base event class, serialized to and restored from JSON.
 */

open class BaseEvent() : JsonSerializable {

    var name = ""
    var id = ""
    var pageUrl: String? = null
    /**
     * Uninitialized after the no-arg constructor; the other two constructors set it, so reading it
     * on a bare BaseEvent() throws.
     */
    lateinit var elements: MutableList<String>
    var value: String? = null
    var time: Long = 0
    var createdAt: Long = 0
    /**
     * -1 marks an event with no measured duration.
     */
    var duration: Long = -1
    var props: JSONObject? = null
    var internalProps: JSONObject? = null
    var type = "custom"
    var sourceType = "mobile"

    /**
     * Creates a new event with a generated id and the current timing.
     * @param name name of the event
     * @param props properties of the event
     */
    constructor(name: String, props: JSONObject?) : this() {
        this.name = name
        // A fresh id per construction, so two events built with the same name and props still
        // differ.
        this.id = IdGenerator.generateUrlToken()
        this.elements = ArrayList()
        this.props = props
        // Timing is taken before the background check, so createdAt reflects construction, not the
        // session lookup.
        captureTiming()
        captureBackgroundState()
    }

    /**
     * Restores an event from its stored fields.
     * @param name name of the event
     * @param id event id
     * @param screenName screen name (what screen user see during this event)
     * @param elements elements list
     * @param value value of the event
     * @param time event time from session start
     * @param createdAt when the event was created
     * @param duration duration of the event
     * @param properties properties of the event (user custom props)
     * @param internalProps properties of the event (internal sdk props)
     * @param type type of the event
     * @param sourceType source of the event
     */
    constructor(name: String, id: String, screenName: String, elements: List<String>,
                value: String?, time: Long, createdAt: Long, duration: Long,
                properties: JSONObject?, internalProps: JSONObject?, type: String, sourceType: String) : this() {
        this.name = name
        this.id = id
        this.pageUrl = screenName
        this.elements = elements.toMutableList()
        this.value = value
        this.time = time
        this.createdAt = createdAt
        this.duration = duration
        this.props = properties
        this.internalProps = internalProps
        this.type = type
        this.sourceType = sourceType
    }

    /**
     * Replaces internalProps outright, discarding any earlier internal properties.
     */
    fun captureBackgroundState() {
        internalProps = JSONObject().apply {
            val inBackground = ServiceProvider.sessionHandler.getSession("")?.isInBackground()
            // With no session found, the event is recorded as foreground.
            put("isBackground", inBackground ?: false)
        }
    }

    fun isCustom(): Boolean {
        return type == "custom"
    }

    /**
     * Sets the event time and created at fields.
     */
    fun captureTiming() {
        // store createdAt
        this.createdAt = System.currentTimeMillis()

        // store event time
        val sessionStartTime = ServiceProvider.sessionHandler.getSessionStartTime()
        // A start time of 0 means no session start is known; time then stays 0 instead of the full
        // epoch milliseconds.
        this.time = if (sessionStartTime != 0L) System.currentTimeMillis() - sessionStartTime
        else sessionStartTime
    }

    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("id", id)
        // JSONObject.put drops the key when the value is null, so a null pageUrl or value is
        // absent from the output.
        jsonObject.put("pageUrl", pageUrl)
        jsonObject.put("elements", toJSONArray(elements))
        jsonObject.put("value", value)
        jsonObject.put("time", time)
        jsonObject.put("createdAt", createdAt)
        jsonObject.put("duration", duration)
        jsonObject.put("props", props)
        jsonObject.put("internalProps", internalProps)
        jsonObject.put("type", type)
        jsonObject.put("sourceType", sourceType)
        return jsonObject
    }

    companion object : JsonConverter<BaseEvent> {
        override fun convert(json: JSONObject): BaseEvent {
            val name = json.getString("name")
            val id = json.getString("id")
            // optString yields an empty string for a missing key, so a restored event never has
            // null pageUrl or value.
            val screen = json.optString("pageUrl")
            // getJSONArray throws when "elements" is absent, unlike the optional fields.
            val elements = toStringList(json.getJSONArray("elements"))
            val value = json.optString("value")
            // Missing time, createdAt or duration throws instead of defaulting.
            val time = json.getLong("time")
            val createdAt = json.getLong("createdAt")
            val duration = json.getLong("duration")
            val props = json.optJSONObject("props")
            val internalProps = json.optJSONObject("internalProps")
            val type = json.getString("type")
            val sourceType = json.getString("sourceType")

            return BaseEvent(
                name,
                id,
                screen,
                elements,
                value,
                time,
                createdAt,
                duration,
                props,
                internalProps,
                type,
                sourceType
            )
        }

        /**
         * One malformed entry throws and fails the whole array.
         */
        fun fromJsonArray(json: JSONArray): List<BaseEvent> = json.toJsonObjectList().map { convert(it) }
    }

    override fun toString(): String {
        return "Event{" +
                "createdAt=" + createdAt +
                ", time=" + time +
                ", name='" + name + '\''.toString() +
                ", properties=" + props +
                ", internalProps=" + internalProps +
                ", type='" + type + '\''.toString() +
                ", duration=" + duration +
                "}"
    }

}
