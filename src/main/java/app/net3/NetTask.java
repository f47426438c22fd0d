/*
 * Runs HTTP requests on a background thread and reports each result by posting a numbered event
 * through Widget.addEvent or Widget.addEventWithData. The caller builds a NetTask with a command
 * plus a host and path (or one URL, or POST data) and calls start; run then sends commands 0 to 5
 * to fetchPage and command 100 to downloadFile. Both request methods either go through a gateway
 * built by openConnection or connect straight to the host, chosen by the static useProxy flag that
 * every task shares. A page reply containing "GPRS" or "gprs", or a download whose first four
 * bytes are not "MThd", makes the task call start again, so the same object runs once more on a
 * new thread.
 */
package app.net3;

import app.ui.MusicMenu;

import ui.Widget;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import midlet.Dance;

public final class NetTask implements Runnable {
    
    /**
     * Static, so changing it affects every later task; true sends requests through
     * Dance.gatewayHost and gatewayPort instead of to the host.
     */
    static boolean useProxy = true;

    /**
     * Only the four-argument constructor sets this; while it stays null, fetchPage sends a GET
     * instead of a POST.
     */
    String postData;
    String host="";
    String path="";
    private int action;
    
    public NetTask(int command, String host, String path, String data) {
        this.action = command;
        this.host = host;
        this.path = path;
        // The channel id and a fixed produce id of 10 are appended with "&&" separators after
        // whatever data the caller passed.
        this.postData = data + "&&channelid=" + Dance.channelId + "&&produceid=" + 10;  
    }
    
    public NetTask(int command, String host, String path) {
        this.action = command;
        this.host = host;
        this.path = path;
    }
    
    public NetTask(int command, String url) {
        this.action = command;
        int firstIndex = url.indexOf("http:") ;
        if (firstIndex != -1)
        {
            int secondIndex = url.indexOf("/",firstIndex+7) ;
            if ( secondIndex != -1 )
            {
                this.host = url.substring(firstIndex+7, secondIndex) ;
                this.path = url.substring(secondIndex) ;
            }
        }
        else
        {
            int secondIndex = url.indexOf("/") ;
            if ( secondIndex != -1 )
            {
                this.host = url.substring(0, secondIndex) ;
                this.path = url.substring(secondIndex) ;
            }
        }
    }   
    
    /**
     * Each call starts a separate thread on this same object; the retry paths call this from
     * inside run, so they reuse host, path, postData and action unchanged.
     */
    public final void start() {
        new Thread(this).start();
    }
    
    public final void run() {
        // 0~5: page requests, 100: file download
        switch (action) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        	fetchPage(action);
            break;
        case 100:
            downloadFile();
            break;
        }
    } 
    
    /**
     * Builds the URL from path plus a page name chosen by type, sends the request, and buffers the
     * whole reply in memory. The decoded text is posted only after the stream and connection are
     * closed.
     */
    public final void fetchPage(int type) {
        DataInputStream dis = null; //Input stream
        HttpConnection connection = null;
        // stays true unless the page was read completely
        boolean streamIsClosed = true;
        byte[] message = null;
        String urlpath = "";
        
        // Types 4 and 5 match no case, so urlpath stays "" and the request goes to path alone.
        switch (type) 
        {
        case 0:
            urlpath = "dpjavabbs.jsp";
            break;
        case 1:
            urlpath = "dpjavatop.jsp"; 
            break;
        case 2:
            urlpath = "topiclist.jsp"; 
            break;
        case 3:
            urlpath = "newtopic.jsp"; 
            break;
        }
        
        try 
        {       
            if (useProxy)
            {
                // Proxy
                connection = openConnection(host,path+urlpath);
            }
            else
            {
                // No Use Proxy
                connection = (HttpConnection)Connector.open("http://"+host+path+urlpath);     
            }
            
            connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            
            // The method is set to POST and the UTF-8 body is written before getResponseCode is
            // called.
            if (postData != null)
            {    
                byte b_postData[] = postData.getBytes("UTF-8");
                connection.setRequestMethod(HttpConnection.POST);
                DataOutputStream out = new DataOutputStream(connection.openOutputStream());
                out.write(b_postData);
                out.close();
            } else {
            	connection.setRequestMethod(HttpConnection.GET);
             }
            
            // Any status other than 200 posts event 200006, and streamIsClosed stays true, so
            // nothing is delivered.
            int code = connection.getResponseCode();
            if (code == HttpConnection.HTTP_OK) 
            {
                dis = new DataInputStream(connection.openInputStream());
                int tmp;
                StringBuffer sb = new StringBuffer();
                
                while((tmp = dis.read()) != -1)
                {
                    sb.append((char)tmp);
                }
                
              message = new byte[sb.length()];
              
            for (int i=0;i<sb.length();i++) {
            	message[i] = (byte)sb.charAt(i);
            }
            streamIsClosed = false;
            
            } else 
                {
                    //未連上server
                    Widget.addEvent(6, 200006);
                }
        } catch (Exception e) 
        {
            // Any failure while connecting, sending or reading posts 200005; the finally block
            // below still closes whatever was opened.
            Widget.addEvent(6, 200005);
        } finally 
        {
            if (dis != null) {
                try {
                    dis.close();
                    dis = null;
                } catch (IOException ignored) {}
            }
            if (connection != null) 
            {
                try 
                {
                    connection.close();
                    connection = null;
                } catch (IOException ignored) {}
            }                
        }
        
            try 
            {
                // Only a complete 200 reply gets here; all decoding and dispatch run after the
                // resources are closed.
                if (streamIsClosed == false)
                {
                    String ts = new String(message, "UTF-8"); //UTF-8
                    // A reply containing either spelling of GPRS is dropped and the whole request
                    // runs again on a new thread, one more attempt for each such reply.
                    if ((ts.indexOf("GPRS") == -1) && (ts.indexOf("gprs") == -1))
                    {
                    // ALL FINE!!
                        switch (type) {
                            // Page types 0 to 5 map to events 200008 to 200013, that is 200008
                            // plus type.
                            case 0:
                               Widget.addEventWithData(6, 200008, ts);//dpjavabbs
                               break;
                            case 1:
                               Widget.addEventWithData(6, 200009, ts);//dpjavatop
                               break;
                            case 2:
                               Widget.addEventWithData(6, 200010, ts);//topiclist.jsp
                               break;
                            case 3:
                               Widget.addEventWithData(6, 200011, ts);//newtopic.jsp
                               break;
                            case 4:
                               Widget.addEventWithData(6, 200012, ts);
                               break;
                            case 5:
                               Widget.addEventWithData(6, 200013, ts);
                               break;
                            }
                    }
                    else
                    {
                        // GPRS page returned
                        start();  //Retry!!
                    }
                    }
                } //end if try
             catch (Exception e7)
             {
                // Posted if decoding or the event call throws.
                Widget.addEvent(6, 200007);
             }
    }
	
    /**
     * Downloads the body at host+path into a byte array and posts it as event 200003 if it starts
     * with a MIDI header. A known Content-Length caps the buffer; an unknown one lets it grow.
     */
    public final void downloadFile()
    {
        int readBytes = 0;
        byte[] buffer = null;
        DataInputStream dis = null; //Input stream
        HttpConnection connection = null;

        try
        {
            if (useProxy)
            {
                // Proxy
                connection = openConnection(host,path);
            }
            else
            {
                // No Use Proxy
                connection = (HttpConnection)Connector.open("http://"+host+path);     
            }        
            
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty("Accept", "application/octet-stream");
    
            //check response code
            int code = connection.getResponseCode();        
            // getLength returns -1 when the length is unknown; zero or below selects the
            // growing-buffer branch.
            int fileLength=(int)connection.getLength();
      
            if ( code == HttpConnection.HTTP_OK ) 
            {
            	
                dis = new DataInputStream(connection.openInputStream());
                // With a known length the buffer starts at min(length, 10240) and grows toward
                // fileLength, for example 30000 bytes go 10240, 20480, 30000.
                if ( fileLength > 0 ) 
                {
                    //network response ok! Download is starting 
                    buffer = new byte[Math.min(fileLength, 10240)];
                    int i = 0;
                    int next;
                    // Reading stops after fileLength bytes even if the stream has more.
                    while (i < fileLength && (next = dis.read()) != -1) 
                    {   
                    	if (i == buffer.length)
                    	{
                    		buffer = enlarge(buffer, fileLength);
                    	}
                    	buffer[i]=(byte)next;
                    	
                    	// the data must start with a MIDI header ("MThd")
                    	if (i == 3)
                    	{
                    		// Checked once, when the fourth byte arrives. A mismatch starts a new
                    		// attempt and returns without posting any event; finally still closes
                    		// the stream.
                    		if ((buffer[0] != 'M') || (buffer[1] != 'T') ||
                    			 (buffer[2] != 'h') || (buffer[3] != 'd'))
                    		{
                                start();  //Retry!!
                                return;   
                    		}
                    	}
                        if (MusicMenu.downloadProgress!=null) {
                            // readBytes rises with i, so for example byte 5120 of 10240 reports 50
                            // percent.
                            MusicMenu.downloadProgress.setPercent(readBytes++*100/(fileLength));
                        }
                        i++;
                    }
                    // The stream ended early, so the array is trimmed to the bytes actually
                    // received.
                    if (i < buffer.length)
                    {
                        byte[] received = new byte[i];
                        System.arraycopy(buffer, 0, received, 0, i);
                        buffer = received;
                    }
                    Widget.addEventWithData(6, 200003, buffer);
                } else 
                       {
                        //unknow length. Download is starting...     
                        buffer = new byte[10240];             
                        int data;
 
                        // With no known length the buffer doubles from 10240 with no cap below
                        // Integer.MAX_VALUE.
                        while ((data = dis.read()) != -1) 
                        {
                        	if (readBytes == buffer.length)
                        	{
                        		buffer = enlarge(buffer, Integer.MAX_VALUE);
                        	}
                        	buffer[readBytes] = (byte)data;
                        	
                        	// the data must start with a MIDI header ("MThd")
                        	if (readBytes == 3)
                        	{
                        		if ((buffer[0] != 'M') || (buffer[1] != 'T') ||
                        			 (buffer[2] != 'h') || (buffer[3] != 'd'))
                        		{
                                    start();  //Retry!!
                                    return;   
                        		}
                        	}
                        	if (MusicMenu.downloadProgress!=null) {
                              // The percentage is measured against the current capacity, not the
                              // final size, so it falls after each growth: 10239 of 10240 shows
                              // 99, then byte 10240 in a 20480 buffer shows 50.
                              MusicMenu.downloadProgress.setPercent(readBytes*100/(buffer.length));
                        	}
                        	readBytes++;
                        }
                        // Trimmed to readBytes so the event carries no unused tail.
                        byte[] buffer1 = new byte[readBytes];
                        System.arraycopy(buffer, 0, buffer1, 0, readBytes);
                        Widget.addEventWithData(6, 200003, buffer1);
                       }  
                } //end if http.OK
                else
                    { 
                     // A status other than 200 posts 200001 without reading the body.
                     Widget.addEvent(6, 200001);         
                    }
            }
            catch (SecurityException e) 
                  { 
                   Widget.addEvent(6, 200004);     
                  }
            catch (ConnectionNotFoundException e)
                  { 
                   // This catch must come before the IOException one because
                   // ConnectionNotFoundException is a subclass of IOException; it posts 200000,
                   // the same code as the general catch below.
                   Widget.addEvent(6, 200000);      
                  }
            catch (IOException e) 
                  { 
                   Widget.addEvent(6, 200002);      
                  }   
             catch (Exception e) 
                  { 
             	Widget.addEvent(6, 200000);      
                  }
             finally 
                {
                   if (dis != null) {
                       try {
                           dis.close();
                           dis = null;
                       	} catch (IOException ignored) {}
                   }
                   if (connection != null) 
                   {
                       try 
                       {
                           connection.close();
                           connection = null;
                       } catch (IOException ignored) {}
                    }
                }
        // Runs after a normal finish or a caught exception, but not after a retry return inside
        // the try.
        System.gc();
		}
    
 /**
  * Doubles the array unless that would pass maxSize, then returns exactly maxSize; for example
  * 10240 with maxSize 15000 gives 15000, because 10240 is more than 7500. The old contents are
  * copied to the front.
  */
 private static byte[] enlarge(byte[] data, int maxSize) {
        int size = data.length > maxSize / 2 ? maxSize : data.length * 2;
        byte[] larger = new byte[size];
        System.arraycopy(data, 0, larger, 0, data.length);
        return larger;
    }

 /**
  * Opens the gateway address with only the path appended, in read-write mode and with timeout
  * exceptions requested. The real host goes in the X-Online-Host header.
  */
 private HttpConnection openConnection(String host,String path) throws IOException, SecurityException, Exception {
                // connect through the gateway proxy, the real host goes in X-Online-Host
                HttpConnection connection = (HttpConnection )Connector.open("http://" + Dance.gatewayHost + ":" + Dance.gatewayPort + path, Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", host);
                // Sent on every gateway request along with the host header, whatever the device
                // reports itself.
                connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
                return connection;
                }

}
