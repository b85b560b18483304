package de.zenvarix.isbs.netbeans.ruehrer.device;

import com.fazecast.jSerialComm.SerialPort;

import de.zenvarix.isbs.netbeans.ruehrer.config.RuehrerConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

/**
 * Stirrer class to be used by the GUI of the NetBeans module. 
 */
public class Stirrer {
    /**
     * Holds one instance per port name. It is only filled in instance(), whose synchronized
     * modifier guards this HashMap.
     */
    private final static HashMap<String,Stirrer> INSTANCES = new HashMap<>();
    
    /**
     * Factory method yielding a {@link Stirrer} instance for the associated COM port. 
     * This class is not intended to be instantiated multiple times for devices sharing the same COM port.
     * Thus, if a {@link Stirrer} instance does already exist for that port, that instance is returned. 
     * Otherwise a new instance is created and returned.
     * @param comPortName COM port name
     * @return
     */
    public static synchronized Stirrer instance(String comPortName) {
        // The same port name always returns the same instance, so every caller shares one driver
        // and one serial port.
        Stirrer stirrer = INSTANCES.get(comPortName);
        if(stirrer == null) {
            SerialPort commPort = com.fazecast.jSerialComm.SerialPort.getCommPort(comPortName);
            stirrer = new Stirrer(commPort);
            INSTANCES.put(comPortName, stirrer);
        }
        return stirrer;
    }

    /** identifier of a {@link Stirrer} value */
    public enum keys {
        /** temperature */
        pt1000, 
        /** current speed */
        cur_speed, 
        /** current torque */
        cur_torque, 
        /** target speed */
        set_speed
    }
    
    // commands
    // IN_PV_3  = PT1000-Temperatur
    // IN_PV_4  = aktuelle Drehzahl
    // IN_PV_5  = aktuelles Moment
    // IN_SP_4  = Solldrehzahl auslesen
    // OUT_SP_4 = Solldrehzahl setzen

    private final HashMap<keys,Value<Double>> values;
    private final StirrerDeviceDriver driver;
    private final static DoubleParser doubleParser = new DoubleParser();
    
    /**
     * Constructor called by the factory method {@link #instance(java.lang.String) }.
     * @param com associated serial port instance
     */
    private Stirrer(SerialPort com) {
        Objects.requireNonNull(com);
        driver = new StirrerDeviceDriver(com);
        values = new HashMap<>();
        // Only set_speed gets a write command, so it is the only writable entry in this map.
        values.put(keys.pt1000, new Value<>("Temperatur [°C]","T [degC]",driver, doubleParser, "IN_PV_3"));
        values.put(keys.cur_speed, new Value<>("Drehzahl [U/min]","speed [rpm]",driver, doubleParser, "IN_PV_4"));
        values.put(keys.cur_torque, new Value<>("Drehmoment [Ncm]","torque [Ncm]",driver, doubleParser, "IN_PV_5"));
        // A set() sends "OUT_SP_4 <value>" and then reads the value back through IN_SP_4.
        values.put(keys.set_speed, new Value<>("Solldrehzahl [U/min]","set speed [rpm]",driver, doubleParser, "IN_SP_4", "OUT_SP_4"));
        
        // when the driver detects a change in the connection state,
        // it will notify the 'Stirrer' class, which in turn notifies its listeners
        ConnectionStateListener connListener = new ConnectionStateListener() {
            @Override
            public void stateChanged(boolean newState) {
                fireConnectionStateEvent(newState);
            }
            
        };
        // Driver events are forwarded with the driver's connected state at the time of the event.
        driver.addConnectionStateListener(connListener);
    }
    
    /** When called, the stirrer device is instructed to automatically speed up until the target speed is reached */
    public void startMotor() {
        driver.send("START_4");
    }
    /** When called, the stirrer device is instructed to deactivate its motor, however the speed setting remains the same */
    public void stopMotor() {
        driver.send("STOP_4");
    }
    
    /** sends a disconnection command to the driver */
    public void disconnect() {
        driver.disconnect();
    }
    
    /** 
     * @return <code>true</code>, if the driver is connected and ready to use
     */
    public boolean isConnected() {
        return driver.isConnected();
    }
    
    /**
     * connects the driver to the serial port.
     * Call this method only after all event listeners were added to the {@link Stirrer} and {@link Value} objects.
     */
    public void connect() {
        RuehrerConfig cfg = RuehrerConfig.instance();
        // A non-numeric config entry throws NumberFormatException here, before any port setting is
        // touched.
        int baud = Integer.parseInt(cfg.getComPortBaudRate());
        int databits = Integer.parseInt(cfg.getComPortDataBits());
        int stopbits = Integer.parseInt(cfg.getComPortStopBits());
        String sParity = cfg.getComPortParity();
        // An unknown parity name keeps NO_PARITY. A null name makes the string switch throw
        // NullPointerException.
        int parity = SerialPort.NO_PARITY; // default
        switch(sParity) {
            case "none":
                parity = SerialPort.NO_PARITY;
                break;
            case "odd":
                parity = SerialPort.ODD_PARITY;
                break;
            case "even":
                parity = SerialPort.EVEN_PARITY;
                break;
            case "mark":
                parity = SerialPort.MARK_PARITY;
                break;
            case "space":
                parity = SerialPort.SPACE_PARITY;
                break;
        }
        // connect() fires a connection event when it ends, so listeners added after this call miss
        // the initial state.
        driver.connect(baud, databits, stopbits, parity);
    }
    
    /**
     * Returns the device name of the stirrer, if connected.
     * @return device name
     */
    public Value<String> getDeviceName() {
        return driver.getDeviceName();
    }
     
    /**
     * Returns the map of all device values
     * @return  keys=associated device {@link keys}, value=device {@link Value}
     */
    public HashMap<keys,Value<Double>> getValues() {
        // Returns the live map, not a copy, so callers changing it change this instance.
        return values;
    }
    
    /**
     * Being a HashSet, the same listener added twice is called only once, and the call order is
     * unspecified.
     */
    private final HashSet<ConnectionStateListener> connectionStateListeners = new HashSet<>();
    /**
     * Adds an event listener to this object
     * @param l the new event listener 
     */
    public void addConnectionStateListener(ConnectionStateListener l) {
        connectionStateListeners.add(l);
    }
    /**
     * Removes an event listener from this object
     * @param l the event listener 
     */
    public void removeConnectionStateListener(ConnectionStateListener l) {
        connectionStateListeners.remove(l);
    }   
    /**
     * Runs on whichever thread caused the driver's state change, such as the one calling refresh()
     * or disconnect().
     */
    private void fireConnectionStateEvent(boolean newState) {
        for(ConnectionStateListener listener : connectionStateListeners) {
            listener.stateChanged(newState);
        }
    }
}
