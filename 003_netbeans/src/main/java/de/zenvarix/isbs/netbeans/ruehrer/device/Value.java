package de.zenvarix.isbs.netbeans.ruehrer.device;

import java.util.HashSet;
import java.util.Objects;

/**
 * Class representing a device-related value such as the current temperature in the heating bath.
 * @param <T> wanted class of the corresponding value 
 */
public class Value<T> {
    private final DeviceDriver driver;
    private final boolean writable;
    private final String writeCmd, readCmd;
    private final ValueParser<T> parser;
    private final String caption;
    private final String csvHeader;

    /**
     * Starts with timestamp 0 and the parser's result for "" (NaN or ""), so get() has a non-null
     * value before the first refresh.
     */
    private TimedValue<T> timedValue;
    private boolean timeoutFlag = false;
    
    /**
     * Pause between a write and its read-back.
     */
    private static final int DELAY_AFTER_SET = 250;//ms
    
    /**
     * Creates a {@link Value}
     * @param caption caption to be used in a graphical user interface
     * @param csvHeader header text to be used when saving to a CSV file
     * @param driver {@link DeviceDriver} to be used for interaction
     * @param parser {@link ValueParser} for parsing device answer
     * @param readCmd command to read the value
     */
    public Value(String caption, String csvHeader, DeviceDriver driver, ValueParser<T> parser, String readCmd) {
        this(caption, csvHeader, driver, parser, readCmd, null);
    }
    
    /**
     * Creates a {@link Value}
     * @param caption caption to be used in a graphical user interface
     * @param csvHeader header text to be used when saving to a CSV file
     * @param driver {@link DeviceDriver} to be used for interaction
     * @param parser {@link ValueParser} for parsing device answer
     * @param readCmd command to read the value
     * @param writeCmd command to write the value or <code>null</code> if the value shall not be modifiable
     */
    public Value(String caption, String csvHeader, DeviceDriver driver, ValueParser<T> parser, String readCmd, String writeCmd) {
        this.caption = caption;
        this.csvHeader = csvHeader;
        this.driver = driver;
        // A value is writable exactly when a write command was given.
        this.writable = (writeCmd==null)?false:true;
        this.readCmd = readCmd;
        this.writeCmd = writeCmd;
        this.parser = parser;
        // The parser must accept "" and return non-null, otherwise TimedValue throws
        // NullPointerException here.
        T emptyValue = parser.parse("");
        this.timedValue = new TimedValue<>(0L, emptyValue);
    }
    
    /** 
     * forces the value to be actually read from the device
     * @return <code>true</code>, if the device answered before the timeout
     */
    public boolean refresh() {
        driver.send(readCmd);
        String answer = driver.read();
        // Even on timeout the cache is overwritten: "" is parsed to the empty value and given the
        // current timestamp.
        this.timedValue = new TimedValue<>(parser.parse(answer));
        // Only an empty answer counts as a timeout. A disconnected driver returns "" at once, so
        // it also sets this flag.
        timeoutFlag = ("".equals(answer))?true:false;
        // Listeners are notified on every refresh, whether or not the value differs.
        fireValueChangeEvent();
        return !timeoutFlag;
    }
    
    /**
     * Call this method, if you want to transmit the value <code>value</code> to the device.
     * <p/>If the method is called for a read-only value, an {@link UnsupportedOperationException} is thrown. 
     * <p/>After transmitting the value, the method reads the value back from the device via {@link #refresh()}.
     * @param value the value to transmit
     * @return <code>true</code>, if reading back the value was successful
     */
    public boolean set(T value) {
        if(!isWritable()) {
            throw new UnsupportedOperationException("not supported");
        }
        // The value is appended via string concatenation, e.g. 300.0 gives "OUT_SP_4 300.0".
        driver.send(writeCmd+" "+value);
        try {
            Thread.sleep(DELAY_AFTER_SET);
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt(); // keep the interrupt status
        }
        // The result reflects only whether the read-back answered, not whether the write took
        // effect.
        return refresh();
    }
    /**
     * Returns the cached value that was read from the device.
     * @return value (timestamp can be read out separately via {@link getMillis} in {@link java.lang.System#currentTimeMillis()} format
     * @see getMillis
     */
    public T get() {
        return timedValue.value;
    }
    /**
     * Returns the timestamp (@link java.lang.System#currentTimeMillis()) format) of the cached value returned by {@link get}.
     * @return timestamp
     * @see get
     */
    public long getMillis() {
        return timedValue.millis;
    }
    /**
     * @return <code>true</code>, if the value is intended to be modifiable by a call to {@link set}  
     */
    public boolean isWritable() {
        return writable;
    }

    /**
     * Returns the caption to be used for graphical output as specified in the constructor
     * @return
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Returns the CSV header to be used for CSV output as specified in the constructor
     * @return
     */
    public String getCsvHeader() {
        return csvHeader;
    }
        
    /**
     * Returns the timeout flag, i.e. set to <code>true</code> if a timeout occured during the call of {@link refresh} or {@link set}.
     * @return timeout flag
     */
    public boolean isTimeoutFlag() {
        return timeoutFlag;
    }
    
    /**
     * Immutable pair of timestamp and value. The value must not be null.
     */
    public final static class TimedValue<T> {
        /** timestamp (@link java.lang.System#currentTimeMillis()) format */
        public final long millis;
        public final T value;
        
        /**
         * Constructs a timed value
         * @param millis timestamp ({@link java.lang.System#currentTimeMillis()} format)
         * @param value value to be timed
         */
        public TimedValue(long millis, T value) {
            Objects.requireNonNull(value);
            this.millis = millis;
            this.value = value;
        }
        
        /**
         * Constructs a timed value using the current timestamp
         * @param value value to be timed
         */
        public TimedValue(T value) {
            this(System.currentTimeMillis(), value);
        }
    }

    private final HashSet<ValueChangeListener> changeListeners = new HashSet<>();
    /**
     * Adds an event listener to this object
     * @param l 
     */
    public void addChangeListener(ValueChangeListener l) {
        changeListeners.add(l);
    }
    /**
     * Removes an event listener from this object
     * @param l 
     */
    public void removeChangeListener(ValueChangeListener l) {
        changeListeners.remove(l);
    }   
    /**
     * Runs on the thread that called refresh() or set(). The HashSet calls each listener once, in
     * unspecified order.
     */
    private void fireValueChangeEvent() {
        for(ValueChangeListener listener : changeListeners) {
            listener.valueChanged(this);
        }
    }  
  
}
