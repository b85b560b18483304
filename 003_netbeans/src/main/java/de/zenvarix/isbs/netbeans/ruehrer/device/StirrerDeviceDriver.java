/*
 * Talks to the stirrer over a serial port using line-based ASCII commands. send drops any stale
 * input and then writes the command followed by a space and CR+LF; read collects bytes up to LF
 * with a per-byte timeout. connect configures the port, opens it if needed and counts it as
 * connected only when the device-name query is answered. Every method shares the connected flag: a
 * read error or disconnect clears it and closes the port, and each change is reported to the
 * listeners with the current flag.
 */
package de.zenvarix.isbs.netbeans.ruehrer.device;

import com.fazecast.jSerialComm.SerialPort;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * The actual implementation of the software for communication with the stirrer device firmware.
 * <p>
 * This is a default (package = inter-file) class that is instantiated by the {@link Stirrer} class. 
 * Its methods and properties are not meant to be used directly in this package.
 */
class StirrerDeviceDriver implements DeviceDriver {
    /**
     * Read timeout in milliseconds for the semi-blocking mode set in connect, so a read waits at
     * most this long for each byte.
     */
    public static final int COM_PORT_TIMEOUT = 2000; //ms
    private final static Charset ASCII = StandardCharsets.US_ASCII;
    private final SerialPort com;
    private final Value<String> deviceName;

    private boolean connected;
    
    StirrerDeviceDriver(SerialPort com) {
        this.com = com;
        this.deviceName = new Value<>("Gerätename", "device", this, new StringParser(), "IN_NAME");
    }
    
    /**
     * Returns false only when writeBytes reports an error as -1.
     */
    private boolean writeCom(byte[] buffer) {
        int written = com.writeBytes(buffer, buffer.length);
        return (written == -1)?false:true;
    }
    
    /**
     * Reads one byte at a time until LF and drops CR, so the bytes "ABC\r\n" give "ABC". Returns
     * "" when not connected, on timeout or on error, and bytes already gathered are then
     * discarded.
     */
    private String readCom() {
        if(!connected) {
            return "";
        }
        ByteArrayOutputStream buf = inputBuffer;
        buf.reset();
        byte[] b = new byte[1];
        String result = "";
        int count;
        boolean connectionStateChanged = false, done = false;
        while(!done) {
            count = com.readBytes(b, 1);
            switch(count) {
                case -1:// error
                case 0:// timeout
                    // Only an error ends the connection; a timeout just ends this read with "".
                    if(count == -1) {
                        connected = false;
                        com.closePort();
                        connectionStateChanged = true;
                    }
                    done = true;
                    break;
                case 1:// otherwise read was successful
                    // byte is available
                    if(b[0] == '\n') {
                        result = new String(buf.toByteArray(),ASCII);
                        done = true;
                    } else if(b[0] == '\r') {
                        // ignore CR
                    } else {
                        buf.write(b[0]);
                    }
                    break;
                default:
                    throw new RuntimeException("How did this happen?!");
            }
        }
        // Listeners are told after the loop, when connected is already false.
        if(connectionStateChanged) {
            fireConnectionStateEvent();
        }
        return result;
    }
    
    private final ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream(80);
    
    void disconnect() {
        connected = false;
        com.closePort();
        fireConnectionStateEvent();
    }
    
    void connect(int baud, int databits, int stopbits, int parity) {
        com.setBaudRate(baud);
        com.setFlowControl(0);
        com.setNumDataBits(databits);
        com.setNumStopBits(stopbits);
        com.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, COM_PORT_TIMEOUT, 0);
        com.setParity(parity); //SerialPort.NO_PARITY, SerialPort.ODD_PARITY, SerialPort.EVEN_PARITY, 
        //                      SerialPort.MARK_PARITY, SerialPort.SPACE_PARITY 
        connected = true;
        // connected is set true first so that the name query can send and read on a port that is
        // already open. If openPort fails, the flag is false, so the query sends nothing, reads ""
        // and leaves connected false.
        if (!com.isOpen()) {
            connected = com.openPort(250);
        } 
        // The connection counts only if the device answers the name query before the timeout.
        connected = deviceName.refresh();
        fireConnectionStateEvent();
    }
    
    public Value<String> getDeviceName() {
        return deviceName;
    }
    
    @Override
    public void send(String cmd) {
        // Draining the input first means the next read sees only the reply to this command; it
        // runs even when not connected.
        clearPortInputBuffer();
        if(connected) {
            // commands are terminated by a space and CR+LF
            byte buf[] = ( cmd + " \r\n" ).getBytes(ASCII);
            writeCom(buf);
        }
        
    }
    @Override
    public String read() {
            return readCom();
    }
    
    /**
     * Drops available bytes in chunks of at most 128, waiting 50 ms after each chunk so late bytes
     * arrive too, until none are left.
     */
    private void clearPortInputBuffer() {
        boolean done = false;
        while(!done) {
            int num = com.bytesAvailable();
            if(num > 0) {
                if(num > buffer.length) {
                    num = buffer.length;
                }
                com.readBytes(buffer, num);
                try {
                    Thread.sleep(50);
                }catch(InterruptedException e) {
                    Thread.currentThread().interrupt(); // keep the interrupt status
                }
            } else {
                done = true;
            }
        }
    }
    
    private final byte[] buffer = new byte[128];
    /**
     * @return <code>true</code>, if this device is ready for communication
     */
    public boolean isConnected() {
        return connected;
    }
    
    private final HashSet<ConnectionStateListener> connectionStateListeners = new HashSet<>();
    void addConnectionStateListener(ConnectionStateListener l) {
        connectionStateListeners.add(l);
    }
    void removeConnectionStateListener(ConnectionStateListener l) {
        connectionStateListeners.remove(l);
    }   
    /**
     * Each listener gets the current flag, not a change, so two disconnects in a row report false
     * twice.
     */
    private void fireConnectionStateEvent() {
        for(ConnectionStateListener listener : connectionStateListeners) {
            listener.stateChanged(connected);
        }
    }
}
