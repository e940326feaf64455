/*
 * Runs as its own MIDlet that copies this suite's record stores to a file and back. The form
 * offers four commands that commandAction sends on. store writes each store's name and records to
 * the path in the text field. restore reads that file, recreates the stores and rebuilds their
 * records. Both methods exit the app after success. On failure they show the exception message and
 * return to the form.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 备份和恢复本应用程序的RMS数据
 * store() 存档RMS数据到文件
 * restore() 从文件读取RMS数据
 */
public class RMSBackup extends MIDlet implements CommandListener 
{
    private Display display;
    private Form form;
    private TextField archive; //数据源
    
    private Command commandExit = new Command("退出",Command.BACK, 0);
    private Command commandAbout = new Command("信息",Command.ITEM, 0);
    private Command commandBackup = new Command("储存rms",Command.ITEM, 0);
    private Command commandRepair = new Command("读取rms",Command.ITEM, 0);
    
    public RMSBackup() 
    {
        display = Display.getDisplay(this);
        form = new Form("RMSBackup");
        form.addCommand(commandExit);
        form.addCommand(commandAbout);
        form.addCommand(commandBackup);
        form.addCommand(commandRepair);
        form.setCommandListener(this);
        // The default path is built from the MIDlet-Name property. The field allows up to 255
        // characters of any input.
        archive = new TextField("记录","/e:/other.otb/"+getAppProperty("MIDlet-Name")+".2rms",0xff,0);
        form.append(archive);
    }

    public void startApp() 
    {
        display.setCurrent(form);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    /**
     * 退出应用程序
     */
    private void quitApp() 
    {
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable s) 
    {
        if(c == commandExit) quitApp();
        else if (c == commandBackup) store();
        else if (c == commandRepair) restore();
        else if (c == commandAbout) 
        {
            Alert al = new Alert("信息");
            al.setTimeout(Alert.FOREVER);
            al.setString("（将本游戏的2RMS存档文件保存到内存卡的other文件夹内）"
					+ "按“操作”－“读取rms存档”，然后会自动退出即可正常读取RMS存档。（如需帮助请加123456789咨询）"
          +"                  RMSBackuper\r\nIvanov A.A.\r\nt. " +
          "Sampletown, 2007");
            display.setCurrent(al, form);
        }
    }

    /**
     * 将rms记录写入文件
     *
     */
    private void store() 
    {
        try 
        {
            // Any existing file at the path is deleted and created again, so a backup always
            // overwrites the previous one.
            FileConnection fc1 = (FileConnection)Connector.open("file://"+archive.getString(),Connector.READ_WRITE);
            if(fc1.exists()) fc1.delete();
            fc1.create();
            DataOutputStream dos = fc1.openDataOutputStream();
            
            dos.writeInt(0x524D5300);// 文件头 "RMS\0"
            String[] list = RecordStore.listRecordStores();
            if(list != null) 
            {
                dos.writeInt(list.length); //Store count
                for(int i = 0; i<list.length;i++) 
                {
                    RecordStore rs = RecordStore.openRecordStore(list[i], false);
                    dos.writeUTF(rs.getName());
                    // getNextRecordID is one past the highest ID ever issued, so IDs 1 to nRec-1
                    // cover every slot, including deleted ones.
                    int nRec = rs.getNextRecordID();
                    dos.writeInt(nRec);
                    for(int j = 1;j<nRec;j++) 
                    {
                        try
                        {
                            // getRecordSize throws for a deleted ID. The catch then writes a '-'
                            // marker, which keeps the slot so the ID numbering can be rebuilt.
                            byte[] value = new byte[rs.getRecordSize(j)];
                            rs.getRecord(j, value, 0);
                            dos.writeInt(j);
                            dos.writeChar('+');
                            dos.writeInt(value.length);
                            dos.write(value);
                        }
                        catch(Exception ex) //记录不存在，写入删除标记
                        {
                            dos.writeInt(j);
                            dos.writeChar('-');
                        }  
                    }
                    rs.closeRecordStore();
                }
            }
            else dos.writeInt(0);
            dos.close();
            fc1.close();
            // The app exits only when the whole file has been written.
            quitApp();
        } catch(Exception ex) {
            Alert al = new Alert("例外：");
            al.setTimeout(Alert.FOREVER);
            al.setString(ex.getMessage());
            display.setCurrent(al, form);
        }
    }

    /**
     * 从文件读取rms记录
     */
    private void restore() 
    {
        try 
        {
            FileConnection fc1 = (FileConnection)Connector.open("file://"+archive.getString(),Connector.READ);
            DataInputStream dis = fc1.openDataInputStream();
            if(dis.readInt() == 0x524D5300)
            {
                int nRs = dis.readInt();
                for(int j=0;j<nRs;j++) 
                {
                    String rsName = dis.readUTF();
                    try //delete
                    {
                        // The store is deleted first so that the new one starts empty and its IDs
                        // begin at 1 again.
                        RecordStore.deleteRecordStore(rsName);
                    }
                    catch(Exception ex) {}
                    RecordStore rs = RecordStore.openRecordStore(rsName, true);
                    int nRec = dis.readInt();
                    for(int k=1; k< nRec; k++) 
                    {
                        dis.readInt(); // 原记录ID，不使用
                        char c = dis.readChar();
                        // Records are added in file order, so each new ID matches its saved ID.
                        // Saved markers '+', '-', '+' give IDs 1, 2 and 3, and then ID 2 is
                        // deleted, so record 3 keeps its number.
                        int id = rs.addRecord(null, 0, 0);
                        if(c == '+') 
                        {
                         byte[] value = new byte[dis.readInt()];
                         dis.readFully(value);
                         rs.setRecord(id, value, 0, value.length);
                        }
                        else rs.deleteRecord(id);
                    }
                    rs.closeRecordStore();
                }
            }
            // If the header does not match, nothing is restored, but the file is still closed and
            // the app still exits.
            dis.close();
            fc1.close();
            quitApp();
        } catch(Exception ex) {
            Alert al = new Alert("例外：");
            al.setTimeout(Alert.FOREVER);
            al.setString(ex.getMessage());
            // The alert shows only the exception message and returns to the form so that the user
            // can try again.
            display.setCurrent(al, form);
        }
    }
}
