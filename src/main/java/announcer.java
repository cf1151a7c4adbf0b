/*
 * Scrolls a list of headline and message pairs upward inside the applet one entry at a time,
 * pausing each time an entry is fully in view, and opens an entry's link when it is clicked. init
 * reads the parameters, works out each entry's x positions and builds two off-screen images. The
 * run thread then moves the baseline up by one pixel per tick; each tick, findEntryUnderMouse
 * picks colours, drw paints the current and next entry into offimg2 and copies that into offimg,
 * and paint copies offimg to the screen. The mouse handlers store the pointer position in cx, cy
 * and inout, which set ce and onLink. Entries use indexes 1..num, and index 0 of every array is
 * unused.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.StringTokenizer;

public class announcer extends Applet implements Runnable 
{ Thread runner; String bs="",bs2="",infostr="",align="",target_frame="";

  Color bgc,borc,headc,msgc,hheadc,hmsgc,c1,c2,
	c3,c4;
  
  StringTokenizer st1;
  /**
   * Y is the baseline of the current entry crr, and the next entry is drawn one applet height
   * lower, at Y+h.
   */
  int i,w=-1,h=-1,num,scroll_delay,pause,left_margin,ypos,xspace,wm,Y,crr,
      xposh[],xposm[],sdly,linked[],cx=-1,cy=-1,pr,ce,inout,lastCe;

  String tx[],htx[],links[],stb[],rgmsg=" Unregistered Announcer Java applet. http://vendor.example/";

  boolean rg=false,onLink=false,ys=false,wasOnLink=false,ready=false;

  Frame frm;

  public void init()
   {w=-1;h=-1;ready=false;

    // A missing bgcolor becomes "0", which gives black; white is used only when the text is not
    // valid hex.
    bs=getParameter("bgcolor"); if(bs==null) bs="0";
    bgc=new Color(parseInt(bs,16,16777215));
    // A missing parameter makes Integer.parseInt fail, so the colour falls back to 0, which is
    // black.
    borc=new Color(parseInt(getParameter("border_color"),16,0));
    headc=new Color(parseInt(getParameter("headline_color"),16,0));
    msgc=new Color(parseInt(getParameter("message_color"),16,0));
    hheadc=new Color(parseInt(getParameter("highlight_headline_color"),16,0));
    hmsgc=new Color(parseInt(getParameter("highlight_message_color"),16,0));

    target_frame=getParameter("target_frame"); if(target_frame==null) target_frame="_self";
    align=getParameter("text_alignment"); if(align==null) align="center";
    if(!align.equals("center") && !align.equals("left")) align="center";

    bs=getParameter("headline_font"); if(bs==null) bs="Arial,1,12";
    st1=new StringTokenizer(bs.trim(),",");
    // The value must have three comma-separated fields: name, style number and point size. For
    // example, "Arial,1,12" is bold 12-point Arial.
    nf=new Font(st1.nextToken(),(Integer.valueOf(st1.nextToken())).intValue(),(Integer.valueOf(st1.nextToken())).intValue());
    fmetrics=getFontMetrics(nf);

    bs=getParameter("message_font"); if(bs==null) bs="Arial,1,12";
    st1=new StringTokenizer(bs.trim(),",");
    nfm=new Font(st1.nextToken(),(Integer.valueOf(st1.nextToken())).intValue(),(Integer.valueOf(st1.nextToken())).intValue());
    fmetricsm=getFontMetrics(nfm);

    left_margin=parseInt(getParameter("left_margin"),10,10);
    ypos=parseInt(getParameter("base_line_ypos"),10,20);
    scroll_delay=parseInt(getParameter("scroll_delay"),10,30);
    pause=parseInt(getParameter("pause"),10,5000);
    xspace=parseInt(getParameter("xspace"),10,10);
    infostr=getParameter("info"); if(infostr==null) infostr="";

    // rg becomes true only for the two fixed codes; while it is false, rgmsg is shown in the
    // status bar whenever the pointer is off a link.
    bs=getParameter("regcode");
    if(bs!=null)
     { if(bs.equals("REGCODE_1") || bs.equals("REGCODE_2")) rg=true;
     }

    // count the headline/message pairs given as parameters
    for(i=1;true;i++)
     { bs=getParameter("headline"+i); 
       bs2=getParameter("message"+i);
       if(bs!=null && bs2!=null) continue;
       break;
     }
    // The loop stops at the first index where either parameter is missing. For example, pairs 1..3
    // leave i=4, so num=3, and any pair after a gap is ignored.
    i--;
    if(i<0) i=0;
    num=i;
    // Each array gets num+1 slots so that entries can use indexes 1..num.
    linked=new int[num+1];
    xposh=new int[num+1];
    xposm=new int[num+1];
    tx=new String[num+1];
    htx=new String[num+1];
    links=new String[num+1];
    stb=new String[num+1];

    show();

    String s="",s1="";
    boolean hasSize=true;
    // The given size is used only when both values are non-blank, and any number that fails to
    // parse falls back to size().
    if ((s=getParameter("applet_width")) == null || s.trim().equals("")) hasSize=false;
    if ((s1=getParameter("applet_height")) == null || s1.trim().equals("")) hasSize=false;
    try
     {if (hasSize)
       { w=Integer.parseInt(s, 10);
         h=Integer.parseInt(s1, 10);
       }
     else
      { w=size().width;
        h=size().height;
       }
     }catch(Exception e) { w=size().width; h=size().height; }

    for(i=1;i<=num;i++)
     { htx[i]=getParameter("headline"+i);
       // Real messages are used only when the info parameter equals a fixed text; otherwise every
       // message shows an error text.
       if(infostr.equals("Applet by Alex Sample,vendor.example")) tx[i]=getParameter("message"+i);
       else tx[i]="info parameter error!";
       links[i]=getParameter("link"+i);
       // Only a non-blank link sets linked to 1, and only such entries highlight or respond to
       // clicks.
       if(links[i]==null) linked[i]=0;
       else { linked[i]=1; if(links[i].trim().equals("")) linked[i]=0; }
       stb[i]=getParameter("status_bar_msg"+i); if(stb[i]==null) stb[i]="";

       if(align.equals("left"))
        { xposh[i]=left_margin;
	  xposm[i]=xspace+left_margin+fmetrics.stringWidth(htx[i]);
        }
       else
        { wm=fmetrics.stringWidth(htx[i])+xspace+fmetricsm.stringWidth(tx[i]);
          xposh[i]=(w-wm)/2;
	  xposm[i]=xposh[i]+fmetrics.stringWidth(htx[i])+xspace;
        }
     }

    offimg=createImage(w,h);
    offg=offimg.getGraphics();
    offg.clipRect(0,0,w,h);

    offimg2=createImage(w,h);
    offg2=offimg2.getGraphics();
    offg2.clipRect(0,0,w,h);
    System.gc();

    // The code walks up the parents to the enclosing Frame, because the cursor is set on that
    // frame.
    Container container=this.getParent();
    while(!(container instanceof Frame)) container=container.getParent();
    frm=(Frame)container;

    // This is set last because paint and every handler return early until it is true, so none of
    // them reads a field before init fills it.
    ready=true;
   }

  /**
   * Returns defaultValue for null or badly formed text, in any radix.
   */
  public int parseInt(String s,int radix,int defaultValue)
   { try
      { return Integer.parseInt(s,radix);
      }
     catch(Exception e) { return defaultValue; }
   }

  /**
   * Overrides the default update, which clears the area first, so each frame is just one copy of
   * offimg.
   */
  public void update (Graphics g) 
   { if(ready) paint(g);
   }

  public void paint(Graphics g)
   { if(ready) g.drawImage(offimg,0,0,this);
   }

  URL u;

  public boolean mouseUp(Event evt,int x,int y)
   { if(!ready) return true;
     if(onLink)
      { try
         { if(links[ce].startsWith("http://")) u=new URL(links[ce]);
           else u=new URL(getCodeBase(),links[ce]);
         }
        catch(Exception e) { return true; }
        getAppletContext().showDocument(u,target_frame);
      }
     return true;
   }

  public boolean mouseEnter(Event evt,int x,int y)
   { if(!ready) return true;
     inout=1;
     setCursorAndStatus();
     return true;
   } 

  public boolean mouseExit(Event evt,int x,int y)
   { if(!ready) return true;
     inout=0;
     // With cx and cy at -1 and inout at 0, findEntryUnderMouse clears onLink and restores the
     // normal colours, and the redraw shows this at once.
     cx=-1;
     cy=-1;
     findEntryUnderMouse();
     drw();
     repaint();
     wasOnLink=onLink;
     showStatus("");
     frm.setCursor(Frame.DEFAULT_CURSOR);
     return true;
   }

  public boolean mouseMove(Event evt,int x,int y)
   { if(!ready) return true;
     inout=1;
     cx=x;
     cy=y;
     findEntryUnderMouse();
     // Redraws only when the pointer crosses onto or off a link; the run loop redraws every tick
     // anyway.
     if(onLink!=wasOnLink)
      { drw();
        repaint();
        setCursorAndStatus();
        wasOnLink=onLink;
      }
     return true;
   }

  // sets the cursor and status bar text for the entry under the mouse
  public void setCursorAndStatus()
   { if(!ready) return;
     if(onLink)
      { frm.setCursor(Frame.HAND_CURSOR);
        showStatus(stb[ce]);
      }
     else 
      { if(!rg) showStatus(""+rgmsg);
        else showStatus("");
        frm.setCursor(Frame.DEFAULT_CURSOR);
      }
     // run calls setCursorAndStatus again only when the entry under the mouse changes.
     lastCe=ce;
   }

  // finds the entry under the mouse and picks highlight colours if it has a link
  public synchronized void findEntryUnderMouse()
   { if(!ready) return;
     c1=headc;
     c2=msgc;
     c3=headc;
     c4=msgc;
     onLink=false;
     if(inout==1 && num>0)
      { if(cy>=0 && Y-ypos+h>cy) pr=crr; else pr=crr%num+1;
        ce=pr;
        if(linked[pr]==1)
         if(cx>=0 && (cx>=xposh[pr] && cx<=xposm[pr]+fmetricsm.stringWidth(tx[pr]) && cx<=w))
          { if(pr==crr)
             { c1=hheadc;
               c2=hmsgc;
             }
            else
             { c3=hheadc;
               c4=hmsgc;
             }
            onLink=true;
          }
      }
   }

  Graphics offg,offg2;
  Image offimg,offimg2;
  Font nf,nfm;
  FontMetrics fmetrics,fmetricsm;

  // draws the current and the next entry into the back buffer
  public synchronized void drw()
   { if(!ready) return;
     offg2.setColor(bgc);
     offg2.fillRect(0,0,w,h);
     if(num>0)
      { offg2.setFont(nf);
        offg2.setColor(c1);
        offg2.drawString(htx[crr],xposh[crr],Y);
        offg2.setFont(nfm);
        offg2.setColor(c2);
        offg2.drawString(tx[crr],xposm[crr],Y);
        offg2.setFont(nf);
        offg2.setColor(c3);
        // The next entry is drawn one applet height below the current one; when num is 1, this is
        // the same entry again.
        offg2.drawString(htx[crr%num+1],xposh[crr%num+1],Y+h);
        offg2.setFont(nfm);
        offg2.setColor(c4);
        offg2.drawString(tx[crr%num+1],xposm[crr%num+1],Y+h);
      }
     offg2.setColor(borc);
     offg2.drawRect(0,0,w-1,h-1);
     // Copying the finished frame in one step means paint never shows a half-drawn frame.
     offg.drawImage(offimg2,0,0,null);
   }

  public void start()
   { if(runner == null || ! runner.isAlive()) {runner = new Thread(this);}
     runner.start();
   }

  public void stop()
   { if(runner != null)
      { runner.stop();
        runner = null;
      }
   }

  public void destroy() { runner=null; }

  public void run()
   { sdly=pause;
     Y=ypos;
     crr=1;
     pr=-1;
     c1=headc;
     c2=msgc;
     c3=headc;
     c4=msgc;
     lastCe=-1;

     while(true)
      { findEntryUnderMouse();
        drw();
        repaint();
        if(lastCe!=ce) setCursorAndStatus();

        try
         { Thread.sleep(sdly);
         }
        catch(InterruptedException e) { }
        Y=Y-1;
        // At Y=ypos-h, the next entry sits at ypos, where the current one started, so resetting Y
        // and advancing crr gives no visible jump. For example, with ypos=20 and h=40, the scroll
        // takes 40 ticks of scroll_delay before the next pause.
        if(Y<=-h+ypos)
         { Y=ypos;
           crr++;
           sdly=pause;
           if(crr>num) crr=1;
         }
        else sdly=scroll_delay;
      }
   }

}
