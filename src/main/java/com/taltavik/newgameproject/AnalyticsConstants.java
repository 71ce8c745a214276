package com.taltavik.newgameproject;

/**
 * Empty nested classes that group analytics constants; none of them declares members.
 */
public class AnalyticsConstants {

    public class Parameters{
    }

    public class EventsValues{
    }

    public class Events{
    }

    public class Experiemnts{
    }

    public class Values{
    }
}
