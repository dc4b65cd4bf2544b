/*
 * Animates a set of text and image objects that glide in fixed-size steps from a start point to a
 * target point, drawing each frame through an offscreen buffer, with optional click links, sounds
 * and timed resets. init() reads the "m" parameter through SetMain() and sizes every per-object
 * array by the object count found there. run() then reads the numbered object parameters through
 * LoadPars(), waits for the images, builds the buffer and background, and loops moving each object
 * with GSTEP once its delay has passed. paint() composes background and objects into offG before
 * copying it out, while mouseDown() finds the hit object with WhatsThat() and follows its link or
 * the applet-wide one. All object state lives in parallel arrays indexed by object number, so
 * init() must run before LoadPars() fills them.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.Random;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class Flyani3v0 extends Applet implements Runnable {

	/**
	 * Offscreen buffer the size of the applet; offG draws into it and paint() copies it to the
	 * screen with one drawImage, so a half-drawn frame is never shown.
	 */
	Image offscreenImg;
	Graphics offG;
	/**
	 * Background built once by paintBG() from the colour and image layout; paint() copies it each
	 * frame only when iBackImgType is nonzero.
	 */
	Image imgBG;
	/**
	 * Animation thread; run() keeps looping only while the current thread is this one, so stop()
	 * clearing it ends the loop.
	 */
	Thread me;
	Button myB;	//UNREG
	/**
	 * True unless "m" fields 16 and 17 pass the comparison at the end of SetMain(); init() then
	 * adds myB and handleEvent() reacts to it.
	 */
	boolean CV;	//UNREG
	
	/**
	 * Set false by init() on a 1.0 runtime; gates the sound preloading in SetMain() and the hand
	 * cursor.
	 */
	boolean CoolJAVA = true;
	boolean bAllowHC = true;
	/**
	 * Set once run() has put the hand cursor on the whole applet; mouseMove() then skips
	 * per-object cursor switching.
	 */
	boolean bAlwaysHAND=false;
	/**
	 * Cursor state mouseMove() last set, so setCursor is called only when the state changes.
	 */
	boolean bIsHand=false;
	boolean bMakeRND=false;
	/**
	 * Cleared by the first paint() that draws objects; run() moves nothing before that. volatile
	 * because paint() runs on the AWT thread while run() reads it.
	 */
	volatile boolean bLoading = true;
	/**
	 * Set by run() once objects, images and buffers are ready; until then paint() shows only
	 * "Loading..." and the mouse handlers do nothing.
	 */
	boolean bLoadPars=false;

	long AST; // a ciklus indulas idopontja
	int iMainSleepTime=20; // a fomenu szalnak menynyit alljon
	/**
	 * Pixels moved on each axis per frame; GSTEP shortens the last step so objects land exactly on
	 * the target.
	 */
	int iStep=1; //per frame

	Color backColor = Color.white;
	int Ax[],Ay[]; //pillanatnyi hely
	Random mR = new Random();
	boolean bTXT[]; //!bTXT -> Kep
	String sA[];
	Color AColor[];
	Font AFont[];
	String sFN[] = {  "Helvetica", "Courier", "TimesRoman", "Dialog" };
	/**
	 * Read from field 1 of "m"; every per-object array gets exactly this length.
	 */
	int iACount; //objektum db
	Image imA[];

	int Asx[],Asy[]; //eredeti hely
	int Atx[],Aty[]; //cel hely
	/**
	 * Held in milliseconds, because LoadPars() multiplies the parameter by 1000.
	 */
	int ADelay[]; //(sec) elindulas ennyi ido utan
	URL uURL;
	/**
	 * Becomes 1 when the applet-wide link is a single space or fails to parse; run() sets the
	 * global hand cursor only while it is 0.
	 */
	int noURL;
	String sUrlTarget="";
	String sJavaScript;
	/**
	 * 1 resets positions on every click; 2 resets every iResetAfter milliseconds and replays the
	 * start sound; other values never reset.
	 */
	int iBehav; // szabaly
	int iResetAfter; // ennyi ido utan, resetalodjanak
	long lResTime;
	boolean bBackReset=false; // kell e resetkor valtani meg megegyszer?
	/**
	 * Hit-box size for WhatsThat(): loadImg() fills it for images, while LoadPars() fills it from
	 * font metrics for text.
	 */
	int AWidth[], AHeight[], Afd[]; //image // text width //getMaxDescent
	URL AURL[];
	String AsUrlTarget[];
	String AsJavaScript[];
 
	Image imgBackImg; //background image
	/**
	 * 1 draws at the offsets, 2 centres, 3 tiles from the offsets, 4 stretches to the applet; 0
	 * means no image and plain backColor.
	 */
	int iBackImgType;
	int BgOffsetX, BgOffsetY; //offsets

	AudioClip SoundClick;
	AudioClip SoundStart;

	/**
	 * Called by run() only after loadBgImg() has waited for the image, so the width and height
	 * used by cases 2 and 3 are known.
	 */
	private void paintBG (){
        	System.out.println("paintBG()");
	        imgBG = createImage(size().width, size().height);
        	Graphics gr = imgBG.getGraphics();

	        gr.setColor(backColor);
        	gr.fillRect(0, 0, size().width, size().height);
               switch(iBackImgType) {
	               case 1:
        	               gr.drawImage(imgBackImg, BgOffsetX, BgOffsetY, this);
                              break;
	               case 2:
        	               // Centring example: a 100x40 image on a 300x200 applet is drawn at
        	               // (100, 80).
        	               gr.drawImage(imgBackImg, (size().width/2)-(imgBackImg.getWidth(this)/2), (size().height/2)-(imgBackImg.getHeight(this)/2), this);
                              break;
	               case 3:
        	               gr.drawImage(imgBackImg, BgOffsetX, BgOffsetY, this);
                              // A zero width or height would make the tiling loops step by 0 and
                              // never end, hence this test; a 100x50 tile at offset 0 on 250x120
                              // is drawn at x 0,100,200 and y 0,50,100.
                              if ((imgBackImg.getHeight(this) > 0)&&(imgBackImg.getWidth(this) > 0)){
        	                     for (int yl=BgOffsetY; yl<=size().height;yl=yl+imgBackImg.getHeight(this)) {
                	                    for (int xl=BgOffsetX; xl<=size().width; xl=xl+imgBackImg.getWidth(this)) {
                        	                  gr.drawImage(imgBackImg, xl, yl, this);
	                                   }
              		             }
                              }
                              break;
                       case 4:
        	               gr.drawImage(imgBackImg, 0, 0, size().width, size().height, this);
                              break;
			}
	        gr.dispose();
	}


	/**
	 * A stopped thread is dropped, so start() creates a fresh one, since a Thread cannot be
	 * started twice.
	 */
	public void stop(){
		if (me==null) { return;}
		if (me.isAlive() == true){
			me.stop();
			me = null;
		}
	}


	public void printToCon(String msg) {
        	System.out.println("Flyani3v0: " + msg);
	}


	/**
	 * Uniform integer including both ends: the range size times nextDouble() plus iStart, floored;
	 * GetRandom(-50, 300) gives one of 351 values from -50 to 300.
	 */
	public int GetRandom(int iStart,int iEnd){ 
		double dRet;
		dRet = (iEnd-iStart+1) * mR.nextDouble()  + iStart;
		return (int) Math.floor(dRet);
	}


	/**
	 * Reads "m" as |-separated fields whose meaning comes only from their position i; "&y03"
	 * inside a field stands for a literal |. Missing trailing fields keep their defaults, and
	 * fields after 17 are ignored.
	 */
	public void SetMain() { 
	int i= 0;
	String sPars = ""; 
	String sJT1 = "";
	String sURL = "";
	int iR=0, iMARKER=0;

    		sPars = getParam("m", "");
        	StringTokenizer stT1 = new StringTokenizer(sPars,"|");
        	while (stT1.hasMoreTokens()) {
			sJT1 = myReplace(stT1.nextToken(), "&y03", "|");

                	switch(i) {
                		case 0:                         //BackColor
                        		// Hex RGB, so "FF0000" gives red.
                        		backColor = new Color(Integer.parseInt(sJT1, 16));
                        		break;
                		case 1:                         //objektumok szama
                        		iACount = Integer.parseInt(sJT1);
                        		break;
                		case 2:                         //sleep time
					iMainSleepTime = Integer.parseInt(sJT1);
                        		break;
                		case 3:                         //perframe
                        		iStep = Integer.parseInt(sJT1);
                        		break;
                		case 4:                         //URL
                        		sURL = sJT1;
                        		break;
                		case 5:                         //URL Frame
                        		sUrlTarget = sJT1;
					// Throughout the parameters a single space means an empty value; here it falls
					// back to the current frame.
					if (sUrlTarget.compareTo(" ") == 0) {
                        			sUrlTarget = "_self";
					}
                        		break;
                		case 6:                         //Behaviour
                        		iBehav = Integer.parseInt(sJT1);
                        		break;
                		case 7:                         //Make Random
                        		if (sJT1.compareTo("1") == 0) {
                        			bMakeRND=true;
                        		}
                        	break;
                		case 8:                         //Reset
                        		iResetAfter = Integer.parseInt(sJT1);
                        		// Seconds are turned into milliseconds so the value compares
                        		// directly with mytime().
                        		iResetAfter = iResetAfter*1000;
                        		break;
                		case 9:                         //Back Reset
                        		if (sJT1.compareTo("1")==0) {bBackReset=true;}
                        		break;
                		case 10:                         //Background's Type
                        		iBackImgType=Integer.parseInt(sJT1);
                        		break;
                		case 11:                         //Background's Image
                			// Field 10 always comes before field 11 by position, so the type is
                			// known here; type 0 never fetches an image.
                			if (iBackImgType != 0) {
		        	        	imgBackImg = getImage(getCodeBase(), sJT1);
                        		}
                        		break;
				case 12:
					BgOffsetX = Integer.parseInt(sJT1);
                        		break;
				case 13:
					BgOffsetY = Integer.parseInt(sJT1);
                        		break;
				case 14:				//Click Sound
					if (sJT1.compareTo(" ") != 0) {
	                        		SoundClick=getAudioClip(getCodeBase(), sJT1);
					}
					// Each clip is started and stopped at once during setup, and only when the
					// runtime is not 1.0.
					if ((CoolJAVA)&&(SoundClick != null)) {
						SoundClick.play();
						SoundClick.stop();
					}
					break;
				case 15:				//Start Sound
					if (sJT1.compareTo(" ") != 0) {
	                        		SoundStart=getAudioClip(getCodeBase(), sJT1);
					}
					if ((CoolJAVA)&&(SoundStart != null)) {
						SoundStart.play();
						SoundStart.stop();
					}
					break;
				case 16:
					iR = Integer.parseInt(sJT1);
					break;
				case 17:
					iMARKER = Integer.parseInt(sJT1);
					break;
			}
			i++;
		}
		// With both fields absent, 0 is compared with -36, so CV ends up true.
		CV = (iR != (iMARKER-36));

		try {
        		if (sURL.compareTo(" ")!=0) {
	        		// The prefix test ignores case, and the 11 characters of "javascript:" are cut
	        		// off, so "JavaScript:go()" stores "go()".
	        		if (sURL.toLowerCase().startsWith("javascript:") == true) {
					sJavaScript = sURL.substring(11,sURL.length());
				} else {
					// A link starting with "#" replaces the page's fragment: on page.html#a the
					// link "#b" becomes page.html#b.
					if (sURL.startsWith("#") == true) {
	        				i = getDocumentBase().toString().indexOf('#');
						String sCurrentURL="";
						if (i == -1) {
							sCurrentURL=getDocumentBase().toString();
						} else {
							sCurrentURL=getDocumentBase().toString().substring(0,i);
						}
						uURL = new URL(sCurrentURL+sURL);
					} else {
	        				uURL = new URL(getCodeBase(),sURL);
					}
				}
	      		} else {
	      	  		// A single space means "no link". run() sets the hand cursor for the
	      	  		// whole applet only when this stays 0.
	      	  		noURL = 1;
	      		}
		} catch (Exception e) {
			// A link that is no URL counts as no link too.
			noURL = 1;
			printToCon("SetMain(): " + e);
        	}
	}


	/**
	 * Objects are drawn in index order, so later ones cover earlier ones; WhatsThat() searches
	 * from the last index to match.
	 */
	public void paint(Graphics g) {
		if (!bLoadPars) {
	        	g.setColor(Color.white);
				g.fillRect(0,0,size().width,size().height);
				g.setColor(Color.blue);
        		g.setFont(new Font(sFN[0], Font.BOLD, 12));
				g.drawString("Loading...", 10, 20);
			return;
		}
		if (iBackImgType != 0) {
			offG.drawImage(imgBG,0,0,this);
		} else {
			offG.setColor(backColor);
			offG.fillRect(0,0,size().width,size().height);
		}


        	for(int i=0; i<iACount; i++) {
			if (bTXT[i]) {
        			offG.setColor(AColor[i]);
        			offG.setFont(AFont[i]);
				// drawString places text on its baseline at Ay, which WhatsThat() corrects for
				// when hit-testing text.
				offG.drawString (sA[i], Ax[i], Ay[i]);
			} else {
				offG.drawImage(imA[i], Ax[i], Ay[i] ,this);
			}
		}

        g.drawImage(offscreenImg, 0, 0, this);
		// The first complete frame releases run()'s loop.
		bLoading = false;
	}

	/**
	 * Moves one coordinate toward the target by at most step; from 10 to 13 with step 2 it gives
	 * 12, then 13, then stays at 13.
	 */
	private int GSTEP(int iFrom, int iTo, int step) { //lepked
		int gDiff, gMove;
		gDiff = iFrom-iTo;
		if (gDiff == 0) { return iFrom; }

		gMove = Math.abs(gDiff);

		// ha kicsi, vege
		if (gMove < step) { step = gMove; }

		if (gDiff < 0) {
			gMove = iFrom + step;
		} else {
			gMove = iFrom - step;
		}
		return gMove;
	}

	/**
	 * Blocks until every image is loaded, collecting garbage afterwards if any image was fetched.
	 */
	void loadImgs() {
		boolean IFLG=false;
       		for(int i=0; i<iACount; i++) {
			if (!bTXT[i]) {
       				loadImg(i);
				IFLG=true;
			}
		}
		if (iBackImgType != 0) {
			loadBgImg();
			IFLG=true;
		}
		if (IFLG) {
			System.gc();
		}
	System.out.println("<l>");
    }


	/**
	 * On interruption the size becomes 0, and a zero box never satisfies both hit tests in
	 * WhatsThat().
	 */
	void loadImg(int i) {
		MediaTracker tr = new MediaTracker(this);
		tr.addImage(imA[i], 0);
		try {
			tr.waitForAll();
			AWidth[i] = imA[i].getWidth(this);
			AHeight[i] = imA[i].getHeight(this);
		}
		catch (InterruptedException e) {
			AWidth[i] = 0;
		  	AHeight[i] = 0;
			printToCon("loadImg(): " + e);
		}
		tr=null;
	}


	/**
	 * Runs script text through the page's window object; failures are only logged.
	 */
	public void DoJavaScript(String sJavaScript) {
		JSObject jsObj;
		try {
			jsObj = JSObject.getWindow(this);
			jsObj.eval (sJavaScript);
		}
		catch(Exception e) {
			printToCon("DoJavaScript(): " + e);
		}
	}


	/**
	 * Swapping start and target for every object makes the next run travel back the way it came.
	 */
	private void interChange() { //csere
		int tmpx, tmpy;

		for(int i=0; i<iACount; i++) {
			tmpx=Asx[i]; tmpy=Asy[i];
			Asx[i]=Atx[i]; Asy[i]=Aty[i];
			Atx[i]=tmpx; Aty[i]=tmpy;
		}
	}


	/**
	 * With bBackReset each reset reverses direction, so objects shuttle between the two points
	 * instead of jumping back.
	 */
	public void RESET() { //visszaallitas az eredeti helyre
		if (bBackReset) {interChange();} // Change it Back

		// Restarting the clock also restarts each object's delay countdown.
		AST = System.currentTimeMillis() - 1; // mytime()=0

		if (!bMakeRND) {
			for(int i=0; i<iACount; i++) {
				Ax[i]=Asx[i]; Ay[i]=Asy[i];
			}
		} else {
			MakeRND(); //generate random point
		}
		if ((iBehav == 2)&&(SoundStart != null)) {
			SoundStart.play();
		}
	}


	public void update(Graphics g) { //ne torolje elotte
	    paint(g);
	}


	/**
	 * Returns the highest-index object whose box holds the point, or -1; the left and top edges
	 * are excluded and the right and bottom included.
	 */
	public int WhatsThat(int mx,int my){
		boolean goodone=false;
		int i;
		int my2=my;

		for(i=iACount-1; i>=0; i--) {
			// Text is shifted by height minus descent so its box spans the ascent above the
			// baseline down to the descent below; with height 15, descent 3 and Ay 50, my hits
			// from 39 to 53.
			if (bTXT[i]) { my = my + AHeight[i]-Afd[i]; }
				if (((mx-Ax[i]) <= AWidth[i]) && ((mx-Ax[i]) > 0))
					if (((my-Ay[i]) <= AHeight[i]) && ((my-Ay[i]) > 0))
						{ goodone=true; break; }
						else { goodone=false; }
					else { goodone=false; }
			// The shift applies to one object only, so my is restored before the next is tested.
			if (bTXT[i]) { my=my2; }
			if (goodone) { break; }
		}
		if (goodone) { return i; }
		return -1;
	}

	 /**
	  * "&y02" in a parameter value stands for a double quote.
	  */
	 protected String getParam(String name, String def) {
		String param = getParameter(name);
		if (param != null) {
			param = myReplace(param, "&y02" ,"\"");
		}
		return (param == null) ? def : param;
	}


	/**
	 * Reads parameters named "0", "1", ... until the first missing or empty one. Each object takes
	 * 14 fields, and one parameter may hold several objects in a row: with 28 fields, "0" defines
	 * objects 0 and 1, and "1" starts at object 2.
	 */
	public void LoadPars() {
	String sPars = "";
	String sJT1 = "";
	int i, ic1=0, iObj=0, iHash;
	int iOSize=0,iOStyle=0;

   		do {
			i = 0;
			sPars = getParam(String.valueOf(ic1), "");
	
			ic1++;

			if (sPars.compareTo("")==0) {break;}

        		StringTokenizer stT1 = new StringTokenizer(sPars,"|");
        		while (stT1.hasMoreTokens()) {
				sJT1 = myReplace(stT1.nextToken(), "&y03", "|");
			
                		switch(i) {
                    			case 0:                         //0 Object Type
					        	// "1" marks text; any other value marks an image.
					        	bTXT[iObj] = (sJT1.compareTo("1") == 0);
                        			break;
                    			case 1:                         //1 X
					        	Ax[iObj] = Integer.parseInt(sJT1);
				        		// The start point is kept apart from the moving position so
				        		// RESET() can restore it.
				        		Asx[iObj] = Ax[iObj];
                        			break;
                    			case 2:                         //2 Y
					        	Ay[iObj] = Integer.parseInt(sJT1);
				        		Asy[iObj] = Ay[iObj];
                        			break;
                    			case 3:                         //3 X
					        	Atx[iObj] = Integer.parseInt(sJT1);
                        			break;
                    			case 4:                         //4 Y
					        	Aty[iObj] = Integer.parseInt(sJT1);
                        			break;
                    			case 5:                         //5 Delay
					        	ADelay[iObj] = Integer.parseInt(sJT1);
					        	ADelay[iObj] = (ADelay[iObj])*1000;
                        			break;
                    			case 6:                         //6 Url
						try {
					        		if (sJT1.compareTo(" ") != 0) {
					        			if (sJT1.toLowerCase().startsWith("javascript:") == true) {
									AsJavaScript[iObj] = sJT1.substring(11,sJT1.length());
								} else {
							    		if (sJT1.startsWith("#") == true) {
	        								iHash = getDocumentBase().toString().indexOf('#');
									String sCurrentURL="";
									if (iHash == -1) {
										sCurrentURL=getDocumentBase().toString();
									} else {
										sCurrentURL=getDocumentBase().toString().substring(0,iHash);
									}
									AURL[iObj] = new URL(sCurrentURL+sJT1);
								} else {
							        	AURL[iObj] = new URL(getCodeBase(), sJT1);
								}
							}
					        		}
						} catch (Exception e){ printToCon("LoadPars(): " + e); }
                        			break;
                    			case 7:                         //7 Url Target
						AsUrlTarget[iObj] = sJT1;
						if (AsUrlTarget[iObj].compareTo(" ") == 0) {
							AsUrlTarget[iObj] = "_self";
						}
                        			break;
                    			case 8:                         //8 Image Url
						// Field 0 of the same object is already set, so text objects never fetch
						// an image.
						if (!bTXT[iObj]) {
		        	        		imA[iObj] = getImage(getCodeBase(), sJT1);
						}
                        			break;
                    			case 9:                         //9 Text
                        			sA[iObj] = sJT1;
                        			break;
                		case 10:                         //10 Color
                        			AColor[iObj] = new Color(Integer.parseInt(sJT1, 16));
                        			break;
                		case 11:                         //11 Text Size
				        	iOSize = Integer.parseInt(sJT1);
                        			break;
                		case 12:                         //12 Text Style
                        			iOStyle = Integer.parseInt(sJT1);
                        			break;
                		case 13:                         //13 Text Font
					        	// Size and style come from fields 11 and 12 and are not cleared
					        	// afterwards, so they carry over; measuring needs the text from
					        	// field 9, which position guarantees.
					        	AFont[iObj] = new Font(sFN[Integer.parseInt(sJT1)], iOStyle, iOSize);
						        if (bTXT[iObj]) {
        	            					FontMetrics fm = getFontMetrics(AFont[iObj]);
		    	           				AWidth[iObj] = fm.stringWidth(sA[iObj]);
               						AHeight[iObj] = fm.getHeight();
		    	           				Afd[iObj] = fm.getMaxDescent();
						        }
						        // the same parameter may go on with the next object
						        i = -1;
						        iObj++;
                        			break;
                                    		}
                            		i++;
                    			}

		} while (sPars.compareTo("")!=0); // nicsenek params
		sPars = null;
		sJT1 = null;
	}




	/**
	 * Reuses the thread only if it is still alive.
	 */
	public void start(){
		if (me==null || me.isAlive() == false) {
			me = new Thread(this);
		}
		me.start();
	}


    	/**
    	 * An object's script wins over its URL; a miss (-1), or an object with neither, falls back
    	 * to the applet-wide script or URL.
    	 */
    	public void GOURL(int iObj) {
		if (iObj != -1) {
			if (AsJavaScript[iObj] != null) {
				DoJavaScript(AsJavaScript[iObj]);
			} else if (AURL[iObj] != null) {
				getAppletContext().showDocument(AURL[iObj], AsUrlTarget[iObj]);
			} else {
				iObj = -1;
			}
		}

		if (iObj == -1) {
			if (sJavaScript != null) {
				DoJavaScript(sJavaScript);
			} else if (uURL != null) {
				getAppletContext().showDocument(uURL, sUrlTarget);
			}
		}
    	}


	/**
	 * Plays the click sound, follows the link, then resets positions when iBehav is 1.
	 */
	public boolean mouseDown(Event evt, int x, int y) {
		if (!bLoadPars) return true;

		if (SoundClick != null) {
			SoundClick.play();
		}

		GOURL(WhatsThat(x,y));

		if (iBehav == 1) {
			RESET();
		}

		return true;
	}


	/**
	 * Replaces every occurrence, so "a&y03b&y03c" with "|" becomes "a|b|c".
	 */
	public String myReplace(String haystack, String needle, String with) {
		String front,rear;
		front=new String();
		rear=new String();
		for (int c=0; c<haystack.length(); c++){
			if (haystack.regionMatches(c,needle,0,needle.length())) {
				front=haystack.substring(0,c);
				rear=haystack.substring(c+needle.length());
				haystack=front+with+rear;
			}
		}
		front=null;
		rear=null;
		return haystack;
	}


	long mytime(){
		return System.currentTimeMillis() - AST;
	}


	void loadBgImg(){
		MediaTracker tr = new MediaTracker(this);
		tr.addImage(imgBackImg, 0);
		try {
			tr.waitForAll();
		} catch (InterruptedException e) {
			printToCon("loadBgImg(): " + e);
		}
		tr=null;
	}


	/**
	 * The setup block runs only on the first start; after stop() and start() bLoadPars stays true
	 * and only the loop resumes.
	 */
	public void run() {

		Thread.currentThread().setPriority(3);

		if (!bLoadPars) {
			LoadPars();
			if (bMakeRND) {MakeRND();} //random start pos
			loadImgs();
			offscreenImg = createImage(size().width, size().height);
			offG = offscreenImg.getGraphics();

			if (iBackImgType != 0) {
		        	paintBG();
			}
			bLoadPars=true;
			repaint();
			try {
				if (bAllowHC) {
					// Every click does something when iBehav is 1 or an applet-wide link exists,
					// since misses fall back to it, so one hand cursor serves the whole applet.
					if (iBehav == 1 || noURL == 0) {
						((Frame)getParent()).setCursor(Frame.HAND_CURSOR);
						bAlwaysHAND=true; //elkeruli a gondot speedup at least.
					}
				}
			} catch (Exception e) {}

			AST = System.currentTimeMillis(); //start mytime

			if (SoundStart != null) {
				SoundStart.play();
			}
   		}

		while (Thread.currentThread() == me) {
			if (!bLoading) {
				// RESET() restarts mytime(), so with iResetAfter 5000 the reset repeats about
				// every 5 seconds.
				if ((iBehav == 2)&&(iResetAfter <= mytime())) { RESET(); }
				try { Thread.sleep(iMainSleepTime); } catch (InterruptedException e) { }
				for(int i=0; i<iACount; i++) {
					// An object with a 2-second delay starts moving once mytime() passes 2000.
					if (ADelay[i] < mytime())
					{
						Ax[i]=GSTEP(Ax[i], Atx[i],iStep);
						Ay[i]=GSTEP(Ay[i], Aty[i],iStep);
					}
				}
				repaint();
			}
		}
	}


	/**
	 * Sound preloading and the hand cursor are turned off on 1.0, and only the hand cursor on a
	 * Netscape 1.1.2 runtime. SetMain() must come first because it supplies iACount for the
	 * arrays.
	 */
	public void init() {
		String jvm = System.getProperty("java.version");
		if (jvm.startsWith("1.0")) {
			CoolJAVA=false;
		}
		if (CoolJAVA) {
			if ((System.getProperty("java.vendor")).toLowerCase().indexOf("netscape") != -1) {
				if (jvm.startsWith("1.1.2")) {
					bAllowHC = false;
				}
			}
		} else {
			bAllowHC = false;
		}

		setLayout(null);
                SetMain(); //get main points
	
		sA = new String[iACount];
		bTXT = new boolean[iACount];
		AColor = new Color[iACount];
		AFont = new Font[iACount];
		imA = new Image[iACount];
		Ax=new int[iACount];
		Ay=new int[iACount];
		Asx=new int[iACount];
		Asy=new int[iACount];
		Atx=new int[iACount];
		Aty=new int[iACount];
		ADelay=new int[iACount];
		AWidth = new int[iACount];
		AHeight = new int[iACount];
		Afd = new int[iACount];
		AURL = new URL[iACount];
		AsUrlTarget = new String[iACount];
		AsJavaScript = new String[iACount];
		// Pages loaded from a local file only get a console line; otherwise a 120x40 button is
		// centred on the applet.
		if (CV) {
			if (getCodeBase().getProtocol().equals("file")){
				System.out.println("Unregistered");
			} else {
				myB = new Button ("UNREGISTERED");
				myB.reshape(size().width/2-60,size().height/2-20,120,40);
				add(myB);
				myB.show();
			}
		}
	}


	public boolean handleEvent(Event evt) {
		if (CV) {
			if (evt.id==Event.ACTION_EVENT) {
				if (evt.target==myB) {
					try {
					URL url = new URL("http://applet-reg.example/reg.pl?"+getDocumentBase());
        					getAppletContext().showDocument(url, "_blank");
					} catch (Exception e){
					}
				}
			}
		}
		// Passing every event on keeps mouseDown() and mouseMove() working.
		return super.handleEvent(evt);
    	}


	/**
	 * Positions range from -50 to the width and from -50 to the height plus 50, so objects may
	 * start partly off-screen.
	 */
	public void MakeRND(){
		for(int i=0; i<iACount; i++) { 
			Ax[i]=GetRandom(-50,size().width);
			Ay[i]=GetRandom(-50,size().height+50);
		}
	}


	public boolean mouseMove(Event evt, int x, int y) {
		int iObj;
		if (!bLoadPars) return true;
		if (bAlwaysHAND) return true;

		iObj = WhatsThat(x,y);
		// Switches back to the default cursor when the pointer leaves every linked object.
		if (((iObj == -1)||((AURL[iObj] == null)&&(AsJavaScript[iObj]==null)))&&(bIsHand)) {
			try {
				((Frame)getParent()).setCursor(Frame.DEFAULT_CURSOR);
				bIsHand = false;
			} catch (Exception e) {}
		}
		if ((iObj != -1)&&((AURL[iObj] != null)||(AsJavaScript[iObj]!=null))&&(!bIsHand)) {
			try {
				((Frame)getParent()).setCursor(Frame.HAND_CURSOR);
				bIsHand=true;
			} catch (Exception e) {}
		}
		return true;
	}

}
