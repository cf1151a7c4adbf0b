/*
 * Tests the announcer applet by hosting it in a real Frame with a proxy stub and context that
 * serve parameters from a map and record status and document requests. Each test calls open to
 * build the page, init and the layout, and may start the scrolling thread. The long pause and
 * scroll delay keep that thread asleep, so step interrupts it to advance the scroll one move at a
 * time while the test reads its fields and its offscreen image.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Runs announcer as its host does: added to a shown Frame, with an AppletStub and AppletContext
 * that serve the page's parameters from a map and record showStatus and showDocument.
 */
public class announcerTest
{ @Rule public Timeout timeout=Timeout.seconds(20);

  /**
   * These match the page's highlight_headline_color, border_color and bgcolor, so they can be
   * searched for in the offscreen image with the alpha bits masked off.
   */
  static final int HIGHLIGHT=0xFF8000, BORDER=0xFFFFFF, BACKGROUND=0x000080;
  Map<String,String> params=new HashMap<>();
  /**
   * Volatile because the test thread reads it, while the applet may report status from its runner
   * thread.
   */
  volatile String status;
  URL shown; String shownIn;
  Frame frame=new Frame();
  announcer a=new announcer();

  /**
   * Stopping the runner and disposing the frame keeps a test's thread and window from outliving
   * it.
   */
  @After public void close() { a.stop(); frame.dispose(); }

  // The page: a relative link, an http:// link, no link. The runner sleeps long, so it steps
  // only when step() wakes it.
  void open(String... changes)
   { String[] page={"info","Applet by Alex Sample,vendor.example","bgcolor","000080",
       "border_color","FFFFFF","headline_color","FFFF00","message_color","FFFFFF",
       "highlight_headline_color","FF8000","highlight_message_color","00FF00",
       "pause","1000000","scroll_delay","1000001",
       "headline1","News:","message1","Notes online","link1","notes.html","status_bar_msg1","Read",
       "headline2","Visit:","message2","the site","link2","http://vendor.example/","status_bar_msg2","Go",
       "headline3","Note:","message3","no link"};
     // Defaults go in first so that each change pair overrides them, and a null value removes the
     // key, as with message3 in the entry-count test.
     for(int i=0;i<page.length;i+=2) params.put(page[i],page[i+1]);
     for(int i=0;i<changes.length;i+=2)
      { if(changes[i+1]==null) params.remove(changes[i]); else params.put(changes[i],changes[i+1]);
      }
     // One proxy serves both interfaces. getParameter reads the live map, so a test can edit
     // params and call init again.
     Object host=Proxy.newProxyInstance(getClass().getClassLoader(),
       new Class<?>[]{AppletStub.class,AppletContext.class},(proxy,m,args)->{
         switch(m.getName())
          { case "getParameter": return params.get(args[0]);
            case "getCodeBase": case "getDocumentBase": return new URL("http://host.example/dir/");
            case "getAppletContext": return proxy;
            case "isActive": return true;
            case "showStatus": status=(String)args[0]; return null;
            // A one-argument showDocument leaves shownIn null.
            case "showDocument": shown=(URL)args[0]; shownIn=args.length>1?(String)args[1]:null; return null;
            default: return null;
          }
       });
     // The stub must be in place before init, which reads every parameter through it.
     a.setStub((AppletStub)host);
     // A null layout keeps the 300 by 30 bounds, and init falls back to this size when
     // applet_width or applet_height is missing or not a number.
     frame.setLayout(null);
     frame.add(a);
     a.setBounds(0,0,300,30);
     frame.setSize(320,60);
     frame.setVisible(true);
     a.init();
   }

  void startAndRest() throws InterruptedException { a.start(); rest(); }

  /**
   * The runner is in TIMED_WAITING only while it sleeps between moves, so fields read after this
   * are stable. The Timeout rule ends a test that never gets there.
   */
  void rest() throws InterruptedException
   { while(a.runner.getState()!=Thread.State.TIMED_WAITING) Thread.sleep(1);
   }

  // wakes the runner from its sleep for one step of the scroll
  void step(int steps) throws InterruptedException
   { for(int i=0;i<steps;i++)
      { int y=a.Y,c=a.crr;
        // The interrupt cuts the sleep short. Waiting until Y or crr changes proves one move
        // happened before waiting for the next sleep.
        a.runner.interrupt();
        while(a.Y==y && a.crr==c) Thread.sleep(1);
        rest();
      }
   }

  /**
   * dispatchEvent runs the applet's handlers on this thread, so their effects can be asserted at
   * once.
   */
  void mouse(int id,int x,int y)
   { a.dispatchEvent(new MouseEvent(a,id,0,0,x,y,1,false));
   }

  /**
   * The move comes first so the applet knows which entry is under the pointer when the release
   * arrives.
   */
  void click(int x,int y)
   { mouse(MouseEvent.MOUSE_MOVED,x,y);
     mouse(MouseEvent.MOUSE_RELEASED,x,y);
   }

  boolean shows(int rgb)
   { BufferedImage img=(BufferedImage)a.offimg;
     for(int x=0;x<a.w;x++) for(int y=0;y<a.h;y++) if((img.getRGB(x,y)&0xFFFFFF)==rgb) return true;
     return false;
   }

  /**
   * With left alignment, the headline starts at left_margin 7 and the message starts at 7 + xspace
   * 5 + the headline's width.
   */
  @Test public void initConfiguresFromThePage()
   { open("headline_font","Serif,2,14","text_alignment","left","left_margin","7","xspace","5");
     assertEquals(new Color(0x000080),a.bgc);
     assertEquals(new Color(0xFF8000),a.hheadc);
     assertEquals(new Font("Serif",2,14),a.nf);
     assertEquals(3,a.num);
     assertEquals("Notes online",a.tx[1]);
     assertEquals(1,a.linked[2]);
     assertEquals(0,a.linked[3]);
     assertEquals(7,a.xposh[1]);
     assertEquals(7+5+a.fmetrics.stringWidth("News:"),a.xposm[1]);
   }

  /**
   * With message3 removed, counting stops at entry 2 and headline4 is never reached. A changed
   * info value replaces every message with the error text.
   */
  @Test public void entriesCountToTheFirstGapAndInfoGuardsTheMessages()
   { open("message3",null,"headline4","Later:","message4","skipped","info","someone else");
     assertEquals(2,a.num);
     assertEquals("info parameter error!",a.tx[1]);
     assertEquals("info parameter error!",a.tx[2]);
   }

  @Test public void backgroundIsBlackWhenMissingAndWhiteWhenNotHex()
   { open("bgcolor",null);
     assertEquals(Color.black,a.bgc);
     params.put("bgcolor","navy");
     a.init();
     assertEquals(Color.white,a.bgc);
   }

  /**
   * Centring splits the free width, so the left and right gaps differ by at most one pixel from
   * rounding.
   */
  @Test public void centeredPairsAndTheAppletSize()
   { open("applet_width","200","applet_height","40");
     assertEquals(200,a.w);
     assertEquals(40,a.h);
     int right=a.w-a.xposm[1]-a.fmetricsm.stringWidth(a.tx[1]);
     assertTrue(Math.abs(a.xposh[1]-right)<=1);
     params.remove("applet_height");
     a.init();
     assertEquals(300,a.w);
     params.put("applet_height","tall");
     a.init();
     assertEquals(30,a.h);
   }

  /**
   * Each entry rests at Y 20 for the pause, then moves up one pixel per scroll delay. After 30
   * moves the next entry rests, and 60 more pass through entries 2 and 3 back to entry 1.
   */
  @Test public void entriesRestThenScrollUpAndWrap() throws Exception
   { open();
     startAndRest();
     assertEquals(20,a.Y);
     assertEquals(1,a.crr);
     assertEquals(1000000,a.sdly);
     assertEquals(BORDER,((BufferedImage)a.offimg).getRGB(0,0)&0xFFFFFF);
     assertEquals(BACKGROUND,((BufferedImage)a.offimg).getRGB(1,1)&0xFFFFFF);
     assertTrue(shows(0xFFFF00));
     step(1);
     assertEquals(19,a.Y);
     assertEquals(1000001,a.sdly);
     step(29);
     assertEquals(20,a.Y);
     assertEquals(2,a.crr);
     assertEquals(1000000,a.sdly);
     step(60);
     assertEquals(1,a.crr);
   }

  @Test public void hoverHighlightsALinkedEntry() throws Exception
   { open();
     startAndRest();
     assertTrue(status.startsWith(" Unregistered"));
     mouse(MouseEvent.MOUSE_MOVED,a.xposh[1]+1,10);
     assertTrue(shows(HIGHLIGHT));
     assertEquals(Cursor.HAND_CURSOR,frame.getCursor().getType());
     assertEquals("Read",status);
     mouse(MouseEvent.MOUSE_MOVED,1,10);
     assertFalse(shows(HIGHLIGHT));
     assertEquals(Cursor.DEFAULT_CURSOR,frame.getCursor().getType());
     assertTrue(status.startsWith(" Unregistered"));
   }

  /**
   * After 10 moves, entry 1 is at Y 10 with entry 2 below it, so y 25 picks the next entry and y
   * 15 the current one. Sixty moves in all bring entry 3, which has no link, to rest.
   */
  @Test public void pointerPicksTheCurrentOrTheNextEntry() throws Exception
   { open();
     startAndRest();
     step(10);
     mouse(MouseEvent.MOUSE_MOVED,a.xposh[2]+1,25);
     assertEquals(2,a.ce);
     assertTrue(a.onLink);
     mouse(MouseEvent.MOUSE_MOVED,a.xposh[1]+1,15);
     assertEquals(1,a.ce);
     assertTrue(a.onLink);
     mouse(MouseEvent.MOUSE_MOVED,a.xposm[1]+a.fmetricsm.stringWidth(a.tx[1])+1,15);
     assertFalse(a.onLink);
     step(50);
     mouse(MouseEvent.MOUSE_MOVED,a.xposh[3]+1,10);
     assertEquals(3,a.ce);
     assertFalse(a.onLink);
   }

  @Test public void clickShowsARelativeLinkInTheTargetFrame() throws Exception
   { open("target_frame","news");
     startAndRest();
     click(a.xposh[1]+1,10);
     assertEquals("http://host.example/dir/notes.html",shown.toString());
     assertEquals("news",shownIn);
   }

  /**
   * When target_frame is absent, the link opens in _self, and the http link is passed on
   * unchanged.
   */
  @Test public void clickKeepsAnHttpLinkAndOpensNothingOffTheText() throws Exception
   { open();
     startAndRest();
     click(1,10);
     assertNull(shown);
     step(30);
     click(a.xposh[2]+1,10);
     assertEquals("http://vendor.example/",shown.toString());
     assertEquals("_self",shownIn);
   }

  @Test public void leavingClearsHighlightStatusAndCursor() throws Exception
   { open();
     startAndRest();
     mouse(MouseEvent.MOUSE_MOVED,a.xposh[1]+1,10);
     mouse(MouseEvent.MOUSE_EXITED,-1,-1);
     assertFalse(shows(HIGHLIGHT));
     assertEquals("",status);
     assertEquals(Cursor.DEFAULT_CURSOR,frame.getCursor().getType());
   }

  /**
   * With a pause and delay of 1 the runner free-runs. Stop clears runner and lets the thread end,
   * and a new start resumes from the entry already reached.
   */
  @Test public void startStopAndStartAgain() throws Exception
   { open("pause","1","scroll_delay","1");
     a.start();
     Thread first=a.runner;
     while(a.crr!=2) Thread.sleep(1);
     a.stop();
     first.join();
     assertNull(a.runner);
     a.start();
     while(a.crr!=3) Thread.sleep(1);
   }
}
