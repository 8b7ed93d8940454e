package com.caltedor.jourdefemme.utilities;

/** The application's settings. */
public class Settings
{
    private static Settings instance;

    // The application's id at Caltedor (system property caltedor.app.id)
    private final String caltedorAppId = System.getProperty("caltedor.app.id", "JOURDEFEMME");

    /**
     * Built on the first call. Synchronized so that concurrent first calls share one instance,
     * which reads the property once.
     */
    public static synchronized Settings getInstance()
    {
        if(instance == null)
        {
            instance = new Settings();
        }
        return instance;
    }

    public String getCaltedorAppId()
    {
        return caltedorAppId;
    }
}
