/*
 * Plays a fixed sequence of timed animation parts on a background thread. run() loads images and
 * 3D models while drawing a progress bar, then calls each part method in turn. Each part loops
 * over numbered frames: it composes a 320x200 frame in _tempBuffer with the Lib, Lib3d and LibImg
 * helpers, copies it into _outputBuffer (the array behind _mis), creates a new image from _mis,
 * repaints and sleeps 60 ms. Fields such as snowAlpha, filmPos, background and the shared matrix
 * carry from one part into the next, so the parts depend on the order run() calls them in.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class Mixed extends Applet implements Runnable {
    /**
     * paint draws only when this is 1; it stays -1 until the first part method sets it, so
     * repaints that come earlier draw nothing.
     */
    private int _part = -1;
    /**
     * Set by start and cleared by stop; the null check in start keeps a second animation thread
     * from being created while one is running.
     */
    public Thread _runner = null;
    /**
     * Offscreen image for double buffering.
     */
    private Image _offImage;
    /**
     * This image, which is prepared for output to the screen uses
     * a MemoryImageSource object for data production. It is created
     * anew after every rendered frame.
     */
    private Image _outputImage;
    /**
     * The MemoryImageSource object, which allows to create a new Image
     * object after every rendered frame. The Image object
     * is in fact created off this source.
     */
    private MemoryImageSource _mis;
    /**
     * The output width.
     */
    private int _outputWidth;
    /**
     * The output height.
     */
    private int _outputHeight;
    /**
     * The output buffer. It contains all the pixel-colors used for the output image.
     */
    private int[] _outputBuffer;
    /**
     * Each frame is composed here in full and only then copied into _outputBuffer, so the array
     * read by _mis never holds a half-drawn frame when an image is created from it.
     */
    private int[] _tempBuffer;
    private int[] _palette;

    /**
     * Logical frame size that every drawing helper, overlay and snow image uses, independent of
     * the applet size read into _outputWidth and _outputHeight.
     */
    private final int _width = 320;
    private final int _height = 200;
    /**
     * All three helper libraries are built for the same 320x200 frame as _width and _height.
     */
    private Lib lib = new Lib(_width,_height);
    private Lib3d lib3d = new Lib3d(_width,_height);
    private LibImg libImg = new LibImg(_width,_height);

    /**
     * Shared by every 3D part; each one resets it with identityMatrix before setting it up, and
     * then applies it to the model once per frame.
     */
    Matrix matrix = new Matrix();

    private int[] loading;

    /**
     * Scroll offset of the two film-strip rows, lowered by 2 on every frame that draws them in
     * every part, so the strip keeps moving across part boundaries instead of jumping back.
     */
    private int filmPos = 0;
    /**
     * Level passed to drawSnow. Only cubes resets it to 0; every other part continues from the
     * value the part before it left.
     */
    private int snowAlpha = 0;
    private int squareColor=lib.toColorSegment(0,0,0);
    private int[] gray;
    /**
     * Colour argument passed on every lyric draw made by drawText.
     */
    private int backRed = lib.toColorSegment(255,0,0);

    // frozak
    private int[] snow0, snow1, snow2;
    private Obj human;
    private int[] frozak;

    // title
    private int[] title, kiss, presents, atbuenzli;

    // cubes
    private int[] it_is_all;            // 22x57
    private int[] over_now;             // 19x80
    private int[] i_am; 		            // 20x42
    private int[] happy_small;	 		// 23x55
    private int[] happy_big;	  		// 23x57
    private int[] pleased;	    		// 20x69
    private int[] relieved;	  		  // 21x75
    private Obj cubes;
    private int[] whiteScreen, blackScreen, background;

    // geo
    private int[] now_it_is; 		    // 21x73
    private int[] over;		    		// 18x44
    private int[] sometimes;  		  // 22x95
    private int[] i_was;	  			  // 22x46
    private int[] sad;	  			    // 23x36
    private int[] anxious; 		    	// 20x67
    private int[] out_of; 	   		  // 21x53
    private int[] my_mind; 			    // 25x73
    private int[] confused; 			  // 22x83
    private int[] depressed; 			  // 23x91
    private Obj geo, geoBig, geoSmall;

    // knot
    private int[] unsure_big; 		  // 20x63
    private int[] i_felt;			      // 21x41
    private int[] unsure_small; 	  // 16x60
    private int[] cold;			        // 20x38
    private int[] am_i; 			      // 22x41
    private int[] right_q; 			      // 23x49
    private int[] wrong_small; 		  // 24x65
    private int[] wrong_big; 		    // 24x71
    private int[] was_i; 			      // 22x54
    private Obj knot, knotBig, knotSmall;
    private int[] knotEnv;

    // rain
    private Obj[] cube;

    // spike
    private int[] i_did; 			      // 21x40
    private int[] i_could; 			    // 21x59
    private int[] not_know; 		    // 21x77
    private int[] happy_q; 			    // 24x63
    private int[] i_think; 			    // 21x54
    private int[] i_can_feel; 		  // 21x79
    private int[] salvation; 		    // 20x78
    private int[] the_end; 			    // 30x105
    private Obj spike;

    // end
    private int[] end;


    // august2000
    private int[] august2000;


    /**
     * Stays null unless the Music applet parameter is exactly YES, see init.
     */
    private AudioClip loop;
    private String doAudio;



    /**
     * Call this method to perform the august2000 intro.
     */
    private void august2000(){
      // Frames 1 to 49 draw the 133x21 image at the screen centre with the level argument pos
      // rising 0, 10, ..., 480. From frame 50, pos falls by 10 before each draw (480 at frame 50,
      // -20 at frame 100).
      _part = 1;
      int i = 0;
      int pos = 0;

      lib.clearBuffer(_tempBuffer,Lib.BLACK);

      while(true) {
        i++;
        lib.clearBuffer(_tempBuffer,Lib.BLACK);
        if(i < 50){
          libImg.drawImage(_tempBuffer,_width,_height,august2000,133,21,107,85,Lib.BLACK,pos);
          pos += 10;
        }
        if(i >= 50){
          pos -= 10;
          // The same pixel array is passed to filter3x3 and then drawn, every frame from 50 on, so
          // each frame works on the previous frame's filtered pixels rather than on the loaded
          // image.
          libImg.filter3x3(august2000,133,21,8,1,1,1,1,0,1,1,1,1);
          libImg.drawImage(_tempBuffer,_width,_height,august2000,133,21,107,85,Lib.BLACK,pos);
        }

        // _mis was built over this array, so copying into it and only then creating a new image is
        // what puts the finished frame on screen.
        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        // Breaks once frame 100 has been shown, about six seconds at 60 ms per frame.
        if(i > 99) break;
      }
    }


    /**
     * Call this method to perform the background with lyrics part.
     */
    private void bgWithLyrics(){
      // Draws, as its base, the frame captured into background at frame 458 of cubes, then snow,
      // film strip and one two-line lyric, for 44 frames.
      _part = 1;
      int i = 0;
      int snowPM = 2;

      while(true) {
        i++;

        libImg.drawImage(_tempBuffer,_width,_height,background,_width,_height,0,0);

        // i is at least 1 here, so these i >= 0 guards are always true.
        if(i >= 0) {
          drawSnow(_tempBuffer, i, snowAlpha);
          // The step flips sign at the limits, so from a value in range the level bounces between
          // about 18 and 92 in steps of 2.
          if (snowAlpha > 90) snowPM = -2;
          if (snowAlpha < 20) snowPM = 2;
          snowAlpha = snowAlpha + snowPM;
        }

        if(i >= 0){
          setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
          setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
          filmPos -= 2;
        }

        // The second line starts 3 frames after the first, so the two words appear one after the
        // other.
        if(i >= 0 && i <= 40){  drawText(now_it_is,73,21,123,79,0,i);	}
        if(i >= 3 && i <= 43){  drawText(over,44,18,138,101,3,i);	    }

        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 43) break;
      }
    }



    /**
     * Call this method to perform the cubes intro.
     */
    private void cubes(){
      // The model is scaled once by 1.5 and then turned every frame. Its first 56 points follow
      // matrix, the rest follow m2, and the first eight also follow m3, so separate groups of
      // points can spin and grow on their own.
      _part = 1;
      int i = 0;
      int cubesY = 0;
      int wave=250;
      snowAlpha = 0;
      int snowPM = 2;
      int bright = 0;

      // light vector
      Point3d l = new Point3d(-10,-10,-10);
      l.normalize();

      matrix.identityMatrix();
      matrix.scale(1.5,1.5,1.5);
      for(int c=0;c<cubes.numPoints;c++){
		    // The transformed points are stored back into the model, so this 1.5 scale stays in
		    // cubes for the rest of the run.
		    matrix.transformPoint3d(cubes.p[c]);
	    }

      matrix.identityMatrix();
      matrix.rotate(0,-0.04,0);
      Matrix m2 = new Matrix();
      m2.rotate(0,-0.04,0);
      // m3 gets no set-up here; it only acts on the model from frame 340, when a scale is applied
      // to it.
      Matrix m3 = new Matrix();

      while(true) {
        i++;

        lib.clearBuffer(_tempBuffer,Lib.WHITE);

        // waves
        setSquareRow(_tempBuffer,-420,35,10,gray[61]);
        setSquareRow(_tempBuffer,-848,60,20,gray[61]);
	    setSquareRow(_tempBuffer,-1287,100,30,gray[61]);
	    setSquareRow(_tempBuffer,-848,140,20,gray[61]);
        setSquareRow(_tempBuffer,-420,165,10,gray[61]);


        // wave falls by 2 per frame from 250 and holds at 0 from frame 125; e.g. frame 1 gives 248
        // + (int)(sin(0.05)*80) = 248 + 3 = 251.
        wave -= 2;
        if(wave < 0) wave = 0;
        if(i < 440) cubesY = wave + (int)(Math.sin(i*0.05) * 80);
        // After the sine motion stops at frame 440, the offset keeps moving by 3, then 2, then 1
        // per frame for five frames each, easing to a stop by frame 455.
        if(i >= 440 && i < 445) cubesY -= 3;
        if(i >= 445 && i < 450) cubesY -= 2;
        if(i >= 450 && i < 455) cubesY -= 1;
        lib3d.fillWuObject(_tempBuffer,cubes,l,Lib.BLACK,cubesY,0);

        // From frame 421 the white overlay is drawn with bright rising 0, 7, 14, ... and capped at
        // 230, which it reaches after 33 frames.
        if(i > 420){
          libImg.drawImage(_tempBuffer,_width,_height,whiteScreen,_width,_height,0,0,1,bright);
          bright += 7;
          if(bright > 230) bright = 230;
        }

        // The frame is captured after the white overlay but before snow, film strip and lyrics are
        // drawn, so the next parts reuse a faded image of the cubes as their base.
        if(i == 458){
          for(int p=0;p<background.length;p++){
            background[p] = _tempBuffer[p];
          }
        }

        // These extra rotate calls are made on matrix and m2 without resetting them first, unlike
        // the events from 220 on, which call identityMatrix before rotating.
        if(i == 200) {
            matrix.rotate(0.001, 0.0, 0.001);
            m2.rotate(0.001, 0.0, 0.001);
        }
        if(i == 202) {
            matrix.rotate(0.002, 0.0, 0.002);
            m2.rotate(0.002, 0.0, 0.002);
            }
        if(i == 204) {
            matrix.rotate(0.003, 0.0, 0.003);
            m2.rotate(0.003, 0.0, 0.003);
            }
        if(i == 206) {
            matrix.rotate(0.005, 0.0, 0.005);
            m2.rotate(0.005, 0.0, 0.005);
            }
        if(i == 208) {
            matrix.rotate(0.007, 0.0, 0.007);
            m2.rotate(0.007, 0.0, 0.007);
            }
        if(i == 210) {
            matrix.rotate(0.01, 0.0, 0.01);
            m2.rotate(0.01, 0.0, 0.01);
            }
        // While m2 carries the 1.1 scale (frames 220 to 229, then 280 to 290) the points it moves
        // grow by that factor each frame: 10 frames give about 2.59 times.
        if(i == 220) {
            m2.identityMatrix();
		    m2.rotate(0.028,-0.04,0.028);
            m2.scale(1.1,1.1,1.1);
            }
        if(i == 230) {
            m2.identityMatrix();
		    m2.rotate(0.028,-0.04,0.028);
            }
        if(i == 280) {
            m2.identityMatrix();
		    m2.rotate(0.028,-0.04,0.028);
            m2.scale(1.1,1.1,1.1);
            }
        if(i == 291) {
            m2.identityMatrix();
		    m2.rotate(0.028,-0.04,0.028);
            }

        // For 17 frames matrix grows its points by 1.02 per frame while m2 shrinks its points by
        // 0.9 per frame (about 0.17 times over the span), then frame 327 drops both scales.
        if(i == 310) {
            matrix.identityMatrix();
		    matrix.rotate(0.028,-0.04,0.028);
            matrix.scale(1.02,1.02,1.02);
            m2.identityMatrix();
		    m2.rotate(0.028,-0.04,0.028);
            m2.scale(0.9,0.9,0.9);
            }
        if(i == 327){
            matrix.identityMatrix();
		    matrix.rotate(0.028,-0.04,0.028);
            m2.identityMatrix();
		    m2.rotate(0.028,-0.04,0.028);
            }
        // Between frames 340 and 351 the first eight points grow by 1.03 per frame, about 1.43
        // times over 12 frames, and the growth stays after m3 is reset.
        if(i == 340) {
            m3.scale(1.03,1.03,1.03);
            }
        if(i == 352) {
            m3.identityMatrix();
            }
        // From 440 the turn per frame is halved twice and then set to identity at 455, so the spin
        // slows and stops along with the vertical easing.
        if(i == 440) {
            matrix.identityMatrix();
		    matrix.rotate(0.014,-0.02,0.014);
            m2.identityMatrix();
            }
        if(i == 445) {
            matrix.identityMatrix();
		    matrix.rotate(0.007,-0.01,0.007);
            }
        if(i == 450) {
            matrix.identityMatrix();
		    matrix.rotate(0.003,-0.005,0.003);
            }
        if(i == 455) {
            matrix.identityMatrix();
            }



        // Opening flicker: +5 for 9 frames, -5 for 8, +4 for 10, -2 for 12 (0 to 45, back to 10,
        // up to 50, down to 26), then a bounce between about 18 and 82.
        if(i < 10){
        	drawSnow(_tempBuffer,i,snowAlpha);
           	snowAlpha +=5;
        }
        if(i >= 10 && i < 18){
	       	drawSnow(_tempBuffer,i,snowAlpha);
         	snowAlpha -=5;
        }
        if(i >= 18 && i < 28){
	       	drawSnow(_tempBuffer,i,snowAlpha);
         	snowAlpha +=4;
        }
        if(i >= 28 && i < 40){
	       	drawSnow(_tempBuffer,i,snowAlpha);
         	snowAlpha -=2;
        }
        if(i >= 40 && i < 420){
            drawSnow(_tempBuffer,i,snowAlpha);
            if(snowAlpha > 80) snowPM = -2;
            if(snowAlpha < 20) snowPM = 2;
            snowAlpha = snowAlpha + snowPM;


        }
        // After frame 420 the level falls by 2 but is floored at 20, so bgWithLyrics starts from
        // about 20.
        if(i >= 420){
            drawSnow(_tempBuffer,i,snowAlpha);
            snowAlpha -= 2;
            if(snowAlpha < 20) snowAlpha = 20;
        }



        setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
        setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
        filmPos -= 2;


        // m3 only touches the first eight points; before frame 340 nothing is applied to it.
        for(int c=0;c<8;c++)
            m3.transformPoint3d(cubes.p[c]);

        for(int c=0;c<56;c++){
		    matrix.transformPoint3d(cubes.p[c]);
            }
        for(int c=56;c<cubes.numPoints;c++){
		    m2.transformPoint3d(cubes.p[c]);
		    }
        // Face normals are turned only by matrix, including the normals of faces built on the
        // points m2 moves.
        for (int c = 0; c < cubes.numFaces; c++) {
		    matrix.transformPoint3d(cubes.f[c].normal);
	    }

        if(i >= 150 && i <= 200){  drawText(it_is_all,57,22,40,79,150,i);	}
        if(i >= 153 && i <= 203){  drawText(over_now,80,19,40,100,153,i);	}

        if(i >= 200 && i <= 240){ drawText(i_am,42,20,230,80,200,i);	}
        if(i >= 203 && i <= 243){  drawText(happy_big,57,23,230,98,203,i);	}

        if(i >= 277 && i <= 317){ drawText(i_am,42,20,40,80,277,i);	}
        if(i >= 280 && i <= 320){  drawText(happy_small,55,23,40,98,280,i);	}

        if(i >= 340 && i <= 380){  drawText(pleased,69,20,230,90,340,i);	}
        if(i >= 400 && i <= 460){  drawText(relieved,75,21,40,89,400,i);	}



        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        // 461 frames are shown before the part ends.
        if(i > 460) break;
      }
    }


    // blends one of three snow noise images, picked by the frame number
    private void drawSnow(int[] dstImg,int time, int snowAlpha){
        // Three precomputed noise images used in turn make the snow change every frame without new
        // noise being generated; callers pass frame numbers of at least 1, so exactly one branch
        // fires.
        if(time%3 == 0)  libImg.drawImage(dstImg,_width,_height,snow0,_width,_height,0,0,1,snowAlpha);
        if(time%3 == 1)  libImg.drawImage(dstImg,_width,_height,snow1,_width,_height,0,0,1,snowAlpha);
        if(time%3 == 2)  libImg.drawImage(dstImg,_width,_height,snow2,_width,_height,0,0,1,snowAlpha);
    }


    /**
     * alpha counts frames since start. For 0 to 19 the text is drawn unscaled with level alpha*7
     * (0 to 133). For 20 to 39 it is redrawn stretched: the left edge moves left by 4*(alpha-20)
     * and the width grows by the same amount, so the right edge stays at x+w while the level falls
     * from 140 to 7. At alpha 40 nothing is drawn. Example: start 0, i=25 gives a rebased alpha of
     * 5, x 103 instead of 123, width 93 instead of 73, level 105.
     */
    private void drawText(int[] textPic,int w,int h,int x,int y,int start,int time){

        int alpha = time - start;
        if(alpha < 20){
          libImg.drawImage(_tempBuffer,_width,_height,textPic,w,h,x,y,backRed,alpha*7);
        }
        if(alpha >= 20 && alpha < 40){
          alpha -= 20;
          libImg.drawScaledImage(_tempBuffer,_width,_height,textPic,w,h,x-(alpha<<2),y,w+(alpha<<2),h,backRed,140-alpha*7);
        }
    }





    /**
     * Call this method to perform the end intro.
     */
    private void end(){
      // Zooms a 207x256 image in and out around a fixed source point, fades to black from frame
      // 96, shows the closing lyrics and fades in the 105x30 end text, for 150 frames.
      _part = 1;
      int i = 0;
      int snowPM = 2;
      int gap = 0;
      int dstW;
      int dstH;
      int bright = 0;
      int dstW2=207;
      int dstH2=256;
      int bright2 = 0;
      int snowY = 0;
      int x=103;
      int y = 170;
      double t=1;
      double zoom=0;
      double zoom2=0;
      int count = 0;


      while(true) {
        i++;

        lib.clearBuffer(_tempBuffer,Lib.WHITE);

        // The image level rises by 8 per frame for the first 39 frames, capped at 256.
        if(i < 40) bright2 += 8;
        if(i > 2030) bright2 -= 9;
        if(bright2 > 256) bright2 = 256;
        if(bright2 < 0) bright2 = 0;


        // The target size swings by 100 pixels around 1.5 times the source size; m is the
        // resulting horizontal scale.
        dstW = (int)(dstW2*1.5 + 100*Math.sin(zoom));
        dstH = (int)(dstH2*1.5 + 100*Math.sin(zoom));
        zoom += 0.1;
	    snowY = (int)(50*Math.sin(zoom2));
        zoom2 += 0.05;
        double m = (double)dstW/(double)dstW2;
        // This puts source point (103,170) at the screen centre (160,100) before the -50 shift and
        // the slow vertical sway snowY of up to 50 pixels.
        int x0 = (int)(-x*m + _width/2);
        int y0 = (int)(-y*m + _height/2);
        if(bright2 > 0) libImg.drawScaledImage(_tempBuffer,_width,_height,end,207,256,x0-50,y0+snowY,dstW,dstH,1,bright2);

        // From frame 96 the black overlay's level grows by 10 per frame, so the scene darkens
        // under the end text drawn later in the frame.
        if(i > 95){
          libImg.drawImage(_tempBuffer,_width,_height,blackScreen,_width,_height,0,0,1,bright);
          bright += 10;
        }

        // Snow left over from spike fades by 2 per frame until the level is no longer positive,
        // then it is no longer drawn.
        if(snowAlpha > 0){
        	drawSnow(_tempBuffer,i,snowAlpha);
           	snowAlpha -=2;
        }



        if(i >= 0){
          setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
          setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
          filmPos -= 2;
        }

        if(i >= 0 && i <= 40){  drawText(now_it_is,73,21,123,79,0,i);			}
        if(i >= 3 && i <= 43){  drawText(over,44,18,123,101,3,i);				}

        if(i >= 40 && i <= 80){  drawText(i_think,54,21,133,69,40,i);			}

        if(i >= 43 && i <= 83){  drawText(i_can_feel,79,21,133,89,43,i);			}

        if(i >= 46 && i <= 86){  drawText(salvation,78,20,133,110,46,i);			}

        if(i >= 90 && i <= 130){  drawText(i_can_feel,79,21,120,89,90,i);			}

        // Drawn after the black overlay so it stays on top; its level (i-110)*7 reaches 280 by
        // frame 150, close to the 256 that endOut starts from.
        if(i >= 110){
            libImg.drawImage(_tempBuffer,_width,_height,the_end,105,30,107,85,Lib.BLACK,(i-110)*7);
        }




        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 149) break;
      }
    }


    /**
     * Blurs and fades out the "the end" text.
     */
    private void endOut(){
      // Redraws the 105x30 end text on black for 45 frames, filtering its pixels again each frame;
      // it holds the level at 256 for 20 frames, then lowers it by 10 per frame down to 6 on the
      // last frame.
      _part = 1;
      int i=0;
      int bright = 256;
      while(true) {
        i++;
        lib.clearBuffer(_tempBuffer,Lib.BLACK);
        if(i > 20) bright -= 10;
        // The end-text array itself is filtered, so each frame starts from the previous frame's
        // result.
        libImg.filter3x3(the_end,105,30,8,1,1,1,1,0,1,1,1,1);
        libImg.drawImage(_tempBuffer,_width,_height,the_end,105,30,107,85,Lib.BLACK,bright);
        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 44) break;
      }
    }


    /**
     * Call this method to perform the geo intro.
     */
    private void geo(){
      // Morphs every point of geo between a small and a big copy of one model while both copies
      // spin, moves the result over the captured background, and from frame 180 fades to white and
      // captures a new background at frame 225.
      _part = 1;
      int i = 0;
      int cubesY = 0;
      int cubesX0 = 0;
      int wave0=250;
      double wv = 0;
      double wva = 0;
      double dt = 0;
      double vx = 0;
      double dt2 = 0;
      double vx2 = 0;
      int snowPM = 2;
      int bright = 0;

      // light vector
      Point3d l = new Point3d(0,0,-1);
      l.normalize();

      // geoSmall is scaled to 0.2 once; geoBig keeps the loaded size, so the morph runs between
      // these two extremes.
      matrix.identityMatrix();
      matrix.scale(0.2,0.2,0.2);
      for(int c=0;c<geo.numPoints;c++){
		  matrix.transformPoint3d(geoSmall.p[c]);
	  }
      matrix.identityMatrix();
      matrix.rotate(0.07,0.05,0.06);

      while(true) {
        i++;

        libImg.drawImage(_tempBuffer,_width,_height,background,_width,_height,0,0);

        // The per-point phase spread wv grows by 0.0002 per frame from frame 101, reaching its cap
        // of 0.005 after 25 frames.
        if(i > 100 && i < 200){
          wv += 0.0002;
          if(wv > 0.005) wv = 0.005;
        }
        // wva drives the morph; it slows at frame 220 and stops after 223, and at frame 224 matrix
        // becomes identity, so the shape and its turning freeze for the last frames.
        if(i < 220) wva += 0.1;
        if(i >= 220 && i < 222) wva += 0.05;
        if(i >= 222 && i < 224) wva += 0.02;
        if(i == 224) {
          matrix.identityMatrix();
        }

        // morph every point between the small and the big shape
        for(int c=0;c<geo.numPoints;c++) {
          // om is in [0,1], so each point lies between its small and big position; with wv at
          // 0.005, point 100 runs 0.5 radians behind point 0, so the shape ripples rather than
          // pulsing as one.
          double om = Math.abs(Math.sin(wva + c * wv));
          double dx = geoBig.p[c].x - geoSmall.p[c].x;
          double dy = geoBig.p[c].y - geoSmall.p[c].y;
          double dz = geoBig.p[c].z - geoSmall.p[c].z;
          geo.p[c].x = geoSmall.p[c].x + dx * om;
          geo.p[c].y = geoSmall.p[c].y + dy * om;
          geo.p[c].z = geoSmall.p[c].z + dz * om;
	    }
        for (int c = 0; c < geo.numFaces; c++) {
            // geo's faces get geoSmall's normal objects themselves, so turning geoSmall's normals
            // below also turns the normals geo is lit with.
            geo.f[c].normal = geoSmall.f[c].normal;
	    }


        if(i >= 0 && i < 180){
            drawSnow(_tempBuffer,i,snowAlpha);
          if(snowAlpha > 50) snowPM = -2;
          if(snowAlpha < 10) snowPM = 2;
          snowAlpha = snowAlpha + snowPM;

        }

        // wave0 drops 8 per frame from 250 to 0 by frame 32; both offsets stop updating at frame
        // 200 and hold their last values.
        if(i < 200){
          wave0 -= 8;
          if(wave0 < 0) wave0 = 0;
          cubesX0 = wave0 + (int)(Math.sin(i*0.07) * 90);
          cubesY = (int)(Math.cos(i*0.06) * 50);
        }
        // From frame 120 to 180 the film strip is drawn before the object, so the object covers
        // it; outside that window the strip is drawn after the object.
        if(i >= 120 && i <= 180){
          setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
          setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
          filmPos -= 2;
        }
        lib3d.fillWuObject(_tempBuffer,geo,l,Lib.BLACK,cubesX0,cubesY);

        if(i >= 180){
          libImg.drawImage(_tempBuffer,_width,_height,whiteScreen,_width,_height,0,0,1,bright);
          bright += 7;
          if(bright > 230) bright = 230;
        }
        // The capture comes after the white overlay and before snow, film strip and lyrics, giving
        // knot and rain a faded copy of this shape as their base.
        if(i == 225){
          for(int p=0;p<background.length;p++){
            background[p] = _tempBuffer[p];
          }
        }

        if(i >= 180){
            drawSnow(_tempBuffer,i,snowAlpha);
          if(snowAlpha > 50) snowPM = -2;
          if(snowAlpha < 10) snowPM = 2;
          snowAlpha = snowAlpha + snowPM;

        }

        if(i < 120 || i > 180){
          setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
          setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
          filmPos -= 2;
        }

        // geo.numPoints is used as the count for geoSmall and geoBig; all three are parsed from
        // the same text in initGeo, so the counts match.
        for (int c = 0; c < geo.numPoints; c++) {
		    matrix.transformPoint3d(geoSmall.p[c]);
		    matrix.transformPoint3d(geoBig.p[c]);
		}
        for (int c = 0; c < geo.numFaces; c++) {
		    matrix.transformPoint3d(geoSmall.f[c].normal);
	    }

        if(i >= 10 && i <= 50){  	drawText(sometimes,95,22,50,69,10,i);		}
        if(i >= 13 && i <= 53){  	drawText(i_was,46,22,50,89,13,i);			}
        if(i >= 16 && i <= 55){  	drawText(sad,36,23,50,108,16,i);			}

        if(i >= 60 && i <= 100){  	drawText(i_was,46,22,230,79,60,i);			}
        if(i >= 63 && i <= 103){  	drawText(anxious,67,20,230,100,63,i);		}

        if(i >= 100 && i <= 140){  	drawText(i_was,46,22,40,69,100,i);			}
        if(i >= 103 && i <= 143){  	drawText(out_of,53,21,40,89,103,i);			}
        if(i >= 106 && i <= 146){  	drawText(my_mind,73,25,40,107,106,i);			}

        if(i >= 145 && i <= 185){  	drawText(confused,83,22,118,89,145,i);			}
        if(i >= 185 && i <= 225){  	drawText(depressed,91,23,50,88,185,i);			}



        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 225) break;
      }
    }





  /**
   * Reads a text file relative to the applet's code base and returns its
   * lines joined by single spaces. Whatever could be read is returned.
   */
  private String getStringFromFile(String fileName) {
    // Starting with a non-null value lets the loop make its first read; this placeholder is never
    // appended.
    String line = "error";
    StringBuffer sb = new StringBuffer(10);

    try {
      URL url;
        // The file is resolved relative to the applet's code base.
                                    url = new URL(getCodeBase(),
                                                  fileName);

        BufferedReader br = new BufferedReader (
                                new InputStreamReader (
                                    (InputStream) url.getContent()
                                )
                            );

        try {
          while (line != null) {
            line = br.readLine();

            if(line != null) {
              sb.append(line);

              // lines are separated by a space so that their tokens stay apart
              sb.append(" ");
            }
          }
        } catch (Exception e) {}

        // If the read loop fails, the reader is still closed here.
        br.close();
      }
      catch (Exception e) {
      }
      return sb.toString();
  }



    /**
     * Call this method to perform the human intro.
     */
    private void human(){
      // Turns the point-shaded model upright once, then runs 403 frames: scrolling wave rows at
      // three speeds, two snow pulses, the model rising into view, holding and leaving upward, and
      // a small 83x11 image that fades in and is stretched to the left.
      _part = 1;
      int i = 0;
      int waveA=0;
      int waveB=0;
      int waveC=0;
      int faceY = 0;

      matrix.identityMatrix();
      matrix.rotate(Math.PI/2,0,0);
      for(int c=0;c<human.numPoints;c++){
		  matrix.transformPoint3d(human.p[c]);
          // Point normals are turned only by this set-up; the per-frame loop from frame 180 turns
          // just the points.
          matrix.transformPoint3d(human.pointNormal[c]);
	  }

      matrix.identityMatrix();
      matrix.rotate(0,-0.1,0);

      while(true) {
        i++;

        lib.clearBuffer(_tempBuffer,Lib.WHITE);


        // Rows move 1, 2 and 3 pixels per frame, then slow in two steps at frames 380 and 390 and
        // stop at 400.
        if(i < 380) {
          waveA--;
          waveB -= 2;
          waveC -= 3;
        }
        if(i >= 380 && i < 390) {
          waveB--;
          waveC-=2;
        }
        if(i >= 390 && i < 400) waveC--;


        if(i >= 100){
          // 163-i gives gray[63] at frame 100, gray[62] at 101, then holds at gray[61].
          int off = 163-i;
          if(off < 61) off = 61;
          setSquareRow(_tempBuffer,waveA,35,10,gray[off]);
          setSquareRow(_tempBuffer,waveB,60,20,gray[off]);
          setSquareRow(_tempBuffer,waveC,100,30,gray[off]);
          setSquareRow(_tempBuffer,waveB,140,20,gray[off]);
          setSquareRow(_tempBuffer,waveA,165,10,gray[off]);
        }

        // Fades in over frames 250 to 319 with level (i-250)*7, then from 320 is stretched left by
        // 4 pixels per frame while its level falls by 20 per frame from 256.
        if(i >=250 && i < 320) libImg.drawImage(_tempBuffer,_width,_height,frozak,83,11,237,170,Lib.WHITE,(i-250)*7);
        if(i >=320) libImg.drawBilinearScaledImage(_tempBuffer,_width,_height,frozak,83,11,237-4*(i-320),170,83+4*(i-320),11,Lib.WHITE,256-20*(i-320));

        // Two snow pulses, each rising 0 to 39 over 40 frames and falling back over the next 40.
        if(i >= 70 && i < 110) drawSnow(_tempBuffer,i,i-70);
        if(i >= 110 && i < 150) drawSnow(_tempBuffer,i,40-(i-110));
        if(i >= 250 && i < 290) drawSnow(_tempBuffer,i,i-250);
        if(i >= 290 && i < 330) drawSnow(_tempBuffer,i,40-(i-290));


        if(i >= 30){
          // The film strip fades in: gray[63] at frame 30, then one index darker per frame down to
          // gray[0] at frame 93.
          int off = 93-i;
          if(off < 0) off = 0;
          setSquareRow(_tempBuffer,filmPos,10,16,gray[off]);
          setSquareRow(_tempBuffer,filmPos,190,16,gray[off]);
          filmPos -= 2;
        }


        if(i >= 180 && i < 270) {
            // Rises 3 pixels per frame from 200 at frame 180 to -67 at frame 269, holds for 80
            // frames, then moves by 0, 1, 2, ... per frame, accelerating by a total of 435 over
            // frames 350 to 379.
            faceY = 200-3*(i-180);
            lib3d.drawObject(_tempBuffer,human,Lib.BLACK,-1,faceY,-20);
        }
        if (i >= 270 && i < 350) {
            lib3d.drawObject(_tempBuffer,human,Lib.BLACK,-1,faceY,-20);
        }
        if (i >= 350 && i < 380) {
            faceY -= (i-350);
            lib3d.drawObject(_tempBuffer,human,Lib.BLACK,-1,faceY,-20);
        }

        // The 1.01 scale is added to the per-frame matrix and stays until the reset at frame 300,
        // so the stored points keep growing for those 120 frames, about 3.3 times.
        if(i == 180) matrix.scale(1.01,1.01,1.01);
        if(i == 300) {
            matrix.identityMatrix();
            matrix.rotate(0,-0.1,0);
        }

        if(i >= 180){
            for (int c = 0; c < human.numPoints; c++) {
                matrix.transformPoint3d(human.p[c]);
            }
        }

        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 402) break;
      }
    }





    /**
     * Output buffers are sized from the applet, while the 3D helpers, snow and overlay buffers use
     * the fixed 320x200 frame.
     */
    public void init(){
        showStatus("loading");
        _outputWidth = getSize().width;
        _outputHeight = getSize().height;
        _outputBuffer = new int[_outputWidth * _outputHeight];
        _tempBuffer = new int[_outputWidth * _outputHeight];

        doAudio = getParameter("Music");
        // Only the exact value YES loads the clip. Otherwise, an absent Music parameter included,
        // loop stays null, which run() and stop() check.
        if("YES".equals(doAudio)) {
          loop = getAudioClip(getCodeBase(), "data/loop.au");
        }
        // _mis wraps _outputBuffer with scan width _outputWidth, so each image created from it
        // afterwards shows the array's current contents.
        _mis = new MemoryImageSource(_outputWidth, _outputHeight, _outputBuffer, 0, _outputWidth);
        _offImage = createImage(getSize().width, getSize().height);


    }



  // load cubes effect resources

  private void initCubes() {
    // Full-frame white and black overlays are made once and reused with a level by cubes, geo and
    // end.
    String s = getStringFromFile("data/cubes.ase");
    cubes = new Obj(s);

    whiteScreen = new int[_width*_height];
    lib.clearBuffer(whiteScreen,Lib.WHITE);

    blackScreen = new int[_width*_height];
    lib.clearBuffer(blackScreen,Lib.BLACK);

    // Starts white; cubes overwrites it at frame 458 and geo at frame 225, and the later parts
    // draw it as their base.
    background = new int[_width*_height];
    lib.clearBuffer(background,Lib.WHITE);
  }


  // load geo effect resources

  private void initGeo() {
    // Three separately parsed copies: geo receives the morphed points each frame, while geoSmall
    // and geoBig hold the two ends and are transformed independently.
    String s = getStringFromFile("data/geo.ase");
    geo = new Obj(s);
    geoBig = new Obj(s);
    geoSmall = new Obj(s);
  }


  // load base greyscale gradient

  private void initGray() {
    // 64 entries between the two colours passed here, indexed 0 to 63 by the film strip and wave
    // rows.
    gray = new int[64];
    lib.shadePalette(gray, 0, 63, 0, 0, 0, 255, 255, 255);
  }

  // load human effect resources

  private void initHuman() {
    String s = getStringFromFile("data/human.ase");
    human = new Obj(s);
  }


  // load knot effect resources

  private void initKnot() {
    // Same pattern as initGeo: knot holds the morph result, knotSmall and knotBig hold its two
    // ends.
    String s = getStringFromFile("data/knot.ase");
    knot = new Obj(s);
    knotSmall = new Obj(s);
    knotBig = new Obj(s);
  }


  // load pictures

  private void initPics() {
    // Each array must hold exactly width*height pixels of its image, since loadPic grabs the
    // pixels straight into it.
    frozak = new int[83*11];
    title = new int[480*300];
    kiss = new int[195*46];
    presents = new int[137*26];
    atbuenzli = new int[142*26];
    knotEnv = new int[256*256];
    end = new int[207*256];
    august2000 = new int[133*21];

    loadPic(frozak,"data/frozak.gif");
    loadPic(title,"data/title.jpg");
    loadPic(kiss,"data/kiss.gif");
    loadPic(presents,"data/presents.gif");
    loadPic(atbuenzli,"data/at.gif");
    loadPic(knotEnv,"data/knotenv.jpg");
    loadPic(end,"data/end.gif");
    loadPic(august2000,"data/august2000.gif");

    it_is_all = new int[57*22];
    over_now = new int[80*19];
    i_am = new int[42*20];
    happy_small = new int[55*23];
    happy_big = new int[57*23];
    pleased = new int[69*20];
    relieved = new int[75*21];
    now_it_is = new int[73*21];
    over = new int[44*18];
    sometimes = new int[95*22];
    i_was = new int[46*22];
    sad = new int[36*23];
    anxious = new int[67*20];
    out_of = new int[53*21];
    my_mind = new int[73*25];
    confused = new int[83*22];
    depressed = new int[91*23];
    unsure_big = new int[63*20];
    i_felt = new int[41*21];
    unsure_small = new int[60*16];
    cold = new int[38*20];
    am_i = new int[41*22];
    right_q = new int[49*23];
    wrong_small = new int[65*24];
    wrong_big = new int[71*24];
    was_i = new int[54*22];
    i_did = new int[40*21];
    i_could = new int[59*21];
    not_know = new int[77*21];
    happy_q = new int[63*24];
    i_think = new int[54*21];
    i_can_feel = new int[79*21];
    salvation = new int[78*20];
    the_end = new int[105*30];

    loadPic(it_is_all,"data/l/it_is_all.gif");
    loadPic(over_now,"data/l/over_now.gif");
    loadPic(i_am,"data/l/i_am.gif");
    loadPic(happy_small,"data/l/happy_small.gif");
    loadPic(happy_big,"data/l/happy_big.gif");
    loadPic(pleased,"data/l/pleased.gif");
    loadPic(relieved,"data/l/relieved.gif");
    loadPic(now_it_is,"data/l/now_it_is.gif");
    loadPic(over,"data/l/over.gif");
    loadPic(sometimes,"data/l/sometimes.gif");
    loadPic(i_was,"data/l/i_was.gif");
    loadPic(sad,"data/l/sad.gif");
    loadPic(anxious,"data/l/anxious.gif");
    loadPic(out_of,"data/l/out_of.gif");
    loadPic(my_mind,"data/l/my_mind.gif");
    loadPic(confused,"data/l/confused.gif");
    loadPic(depressed,"data/l/depressed.gif");
    loadPic(unsure_big,"data/l/unsure_big.gif");
    loadPic(i_felt,"data/l/i_felt.gif");
    loadPic(unsure_small,"data/l/unsure_small.gif");
    loadPic(cold,"data/l/cold.gif");
    loadPic(am_i,"data/l/am_i.gif");
    loadPic(right_q,"data/l/right_q.gif");
    loadPic(wrong_small,"data/l/wrong_small.gif");
    loadPic(wrong_big,"data/l/wrong_big.gif");
    loadPic(was_i,"data/l/was_i.gif");
    loadPic(i_did,"data/l/i_did.gif");
    loadPic(i_could,"data/l/i_could.gif");
    loadPic(not_know,"data/l/not_know.gif");
    loadPic(happy_q,"data/l/happy_q.gif");
    loadPic(i_think,"data/l/i_think.gif");
    loadPic(i_can_feel,"data/l/i_can_feel.gif");
    loadPic(salvation,"data/l/salvation.gif");
    loadPic(the_end,"data/l/the_end.gif");
  }


  // load rain effect resources


  private void initRain() {
    // Thirty separately parsed cubes, so each can be scaled on its own and turned without
    // affecting the others.
    cube = new Obj[30];

    String s = getStringFromFile("data/cube.ase");
    for(int i=0;i<cube.length;i++) {
        cube[i] = new Obj(s);
    }

    Matrix m = new Matrix();

    for(int i=0;i<cube.length;i++) {
        m.identityMatrix();
        // Scale factor between 0.5 and 1.5, applied to each copy's stored points once.
        double scale = 0.5+Math.random();
        m.scale(scale,scale,scale);
        for(int c=0;c<cube[i].numPoints;c++)
            m.transformPoint3d(cube[i].p[c]);
    }
    // Every face of every cube is given the same light colour.
    int col = lib.toColorSegment(250,250,250);
    for(int i=0;i<cube.length;i++) {
      for (int c = 0; c < cube[i].numFaces; c++) {
          cube[i].f[c].color = col;
      }
    }
  }


  // create snow noise images

  private void initSnow() {
    snow0 = new int[_width*_height];
    snow1 = new int[_width*_height];
    snow2 = new int[_width*_height];

	int[] pal = new int[4];
    pal[0] = lib.toColorSegment(80,80,80);
    pal[1] = lib.toColorSegment(120,120,120);
    pal[2] = lib.toColorSegment(180,180,180);
    pal[3] = lib.toColorSegment(220,220,220);
    int cc=0;
    int col=0;

    // Each noise value covers two neighbouring pixels, giving grains two pixels wide; 320*200 is
    // even, so c+1 stays inside the array.
    for(int c=0;c<snow0.length;c+=2){
      cc= (int)(Math.random() * 4);
      if(cc <0 || cc >= pal.length){
        cc = 0;
      }
      col = pal[cc];
      snow0[c] = col;
      snow0[c+1] = col;

    }
    for(int c=0;c<snow1.length;c+=2){
      cc= (int)(Math.random() * 4);
      if(cc <0 || cc >= pal.length){
        cc = 0;
      }
      col = pal[cc];
      snow1[c] = col;
      snow1[c+1] = col;
    }
    for(int c=0;c<snow2.length;c+=2) {
      cc = (int)(Math.random() * 4);
      if (cc < 0 || cc >= pal.length) {
        cc = 0;
      }
      col = pal[cc];
      snow2[c] = col;
      snow2[c + 1] = col;
    }
  }


  // load spike effect resources

  private void initSpike() {
    String s = getStringFromFile("data/spike.ase");
    spike = new Obj(s);
  }


  /**
   * Call this method to perform the knot intro.
   */
  private void knot(){
      // Like geo, morphs knot between a small copy scaled to 0.48 and the big copy, moves it
      // across the background for 325 frames, and from frame 90 renders it with the 256x256
      // environment image instead of flat fill.
      _part = 1;
      int i = 0;
      int hx = -250;
      int cubesX = 0;
      int cubesY = 0;
      double wv = 0;
      double wva = 0;
      double dt = 0;
      double vx = 0;
      int snowPM = 2;

      // light vector
      Point3d l = new Point3d(0,0,-1);
      l.normalize();

      matrix.identityMatrix();
      matrix.scale(0.48,0.48,0.48);
      for(int c=0;c<knot.numPoints;c++){
		  matrix.transformPoint3d(knotSmall.p[c]);
	  }
      matrix.identityMatrix();
      matrix.rotate(0.07,0.05,0.06);

      while(true) {
        i++;

        libImg.drawImage(_tempBuffer,_width,_height,background,_width,_height,0,0);

        // The morph moves only during the first 29 frames, then pauses until frame 170, when it
        // resumes with a growing per-point phase spread capped at 0.01.
        if(i < 30) wva += 0.04;

        if(i >= 170){
          wva += 0.1;
          wv += 0.0001;
          if(wv > 0.01) wv = 0.01;
        }

        // Each event resets matrix and re-adds the base spin, optionally with a per-frame scale:
        // 0.98 for frames 70 to 89 (about 0.67 times), 1.02 for 90 to 99 (about 1.22 times), and
        // so on until frame 240 leaves the spin alone.
        if(i == 70) {
            matrix.identityMatrix();
            matrix.rotate(0.07,0.05,0.06);
            matrix.scale(0.98,0.98,0.98);
            }
        if(i == 90) {
            matrix.identityMatrix();
            matrix.rotate(0.07,0.05,0.06);
            matrix.scale(1.02,1.02,1.02);
            }
        if(i == 100) {
            matrix.identityMatrix();
            matrix.rotate(0.07,0.05,0.06);
            }
        if(i == 107) {
            matrix.identityMatrix();
            matrix.rotate(0.07,0.05,0.06);
            matrix.scale(1.01,1.01,1.01);
            }
        if(i == 160) {
            matrix.identityMatrix();
            matrix.rotate(0.07,0.05,0.06);
            matrix.scale(0.99,0.99,0.99);
            }
         if(i == 220) {
            matrix.identityMatrix();
            matrix.rotate(0.07,0.05,0.06);
            matrix.scale(1.01,1.01,1.01);
            }
     if(i == 240) {
         matrix.identityMatrix();
         matrix.rotate(0.07,0.05,0.06);
       }
         // morph every point between the small and the big knot
         for(int c=0;c<knot.numPoints;c++){
             // knot takes knotSmall's point normal objects themselves, so turning knotSmall's
             // normals below also turns the ones used for knot.
             knot.pointNormal[c] = knotSmall.pointNormal[c];
             double om = Math.abs(Math.sin(wva + c * wv));
             double dx = knotBig.p[c].x - knotSmall.p[c].x;
             double dy = knotBig.p[c].y - knotSmall.p[c].y;
             double dz = knotBig.p[c].z - knotSmall.p[c].z;
            knot.p[c].x = knotSmall.p[c].x + dx * om;
            knot.p[c].y = knotSmall.p[c].y + dy * om;
            knot.p[c].z = knotSmall.p[c].z + dz * om;
	    }
        for (int c = 0; c < knot.numFaces; c++) {
            knot.f[c].normal = knotSmall.f[c].normal;
	    }

        // hx rises 6 per frame from -250 and is clamped at 0 from frame 42; from frame 280 it
        // rises 7 per frame without a clamp, carrying the knot out of view.
        if(i < 280){
          hx += 6;
          if(hx > 0) hx = 0;
          cubesX = hx + (int)(Math.sin(i*0.07) * 60);
          cubesY = (int)(Math.cos(i*0.02) * 20);
        }
        if(i >= 280){
          hx += 7;
          cubesX = hx + (int)(Math.sin(i*0.07) * 60);
          cubesY = (int)(Math.cos(i*0.02) * 20);
        }
            if(i < 90){
                lib3d.fillWuObject(_tempBuffer,knot,l,Lib.BLACK,cubesX,cubesY);
            }
            if(i >= 90){
              lib3d.envmapObject(_tempBuffer,knot,l,knotEnv,cubesX,cubesY);
            }

      for (int c = 0; c < knot.numPoints; c++) {
		    // knotSmall and knotBig get the same transform, so the scale events change both ends
		    // of the morph alike.
		    matrix.transformPoint3d(knotSmall.p[c]);
		    matrix.transformPoint3d(knotSmall.pointNormal[c]);
		    matrix.transformPoint3d(knotBig.p[c]);
          }
        for (int c = 0; c < knot.numFaces; c++) {
		    matrix.transformPoint3d(knotSmall.f[c].normal);
	    }

        if((i >= 0 && i < 75) || i >= 100){
        	drawSnow(_tempBuffer,i,snowAlpha);
			if(snowAlpha > 60) snowPM = -2;
			if(snowAlpha < 20) snowPM = 2;
			snowAlpha = snowAlpha + snowPM;
        }
        // The snow level climbs by 12 per frame right up to frame 90, where rendering switches to
        // the environment map, then drops by 12 for ten frames.
        if(i >= 75 && i < 90){
        	drawSnow(_tempBuffer,i,snowAlpha);
          	snowAlpha += 12;

        }
        if(i >= 90 && i < 100){
        	drawSnow(_tempBuffer,i,snowAlpha);
          	snowAlpha -= 12;

        }



        if(i >= 0){
          setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
          setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
          filmPos -= 2;
        }

          if(i >= 0 && i <= 40){  drawText(unsure_big,63,20,128,90,0,i);			}
          if(i >= 40 && i <= 80){  drawText(i_felt,41,21,230,79,40,i);			}
          if(i >= 43 && i <= 83){  drawText(unsure_small,60,16,230,102,43,i);	}
          if(i >= 80 && i <= 120){  drawText(i_felt,41,21,50,79,80,i);			}
          if(i >= 83 && i <= 123){  drawText(cold,38,20,50,100,83,i);				}
          if(i >= 150 && i <= 190){  drawText(am_i,41,22,139,79,150,i);			}
          if(i >= 153 && i <= 193){  drawText(right_q,49,23,139,98,153,i);		}
          if(i >= 190 && i <= 230){  drawText(am_i,41,22,50,79,190,i);			}
          if(i >= 193 && i <= 233){  drawText(wrong_small,65,24,50,98,193,i);		}
          if(i >= 230 && i <= 270){  drawText(wrong_big,71,24,220,88,230,i);		}
          if(i >= 275 && i <= 315){  drawText(was_i,54,22,133,79,275,i);			}
          if(i >= 278 && i <= 318){  drawText(wrong_small,65,24,133,98,278,i);	}



        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 324) break;
      }
    }


    /**
     * Draws a 78-pixel box outline at x 121 to 199 and fills its first loadStat columns straight
     * into _outputBuffer. Nothing clears the buffer between calls, so the bar grows over the
     * loading image; run passes 0 to 78 in steps of 8, ending with 78.
     */
    private void ladeBalken(int loadStat){
        _part = 1;
        int color = Lib.BLACK;
        lib.drawLine(_outputBuffer,121,110,199,110,color);
        lib.drawLine(_outputBuffer,121,115,199,115,color);
        lib.drawLine(_outputBuffer,121,110,121,115,color);
        lib.drawLine(_outputBuffer,199,110,199,115,color);
        for(int i=0;i<loadStat;i++){
            lib.drawLine(_outputBuffer,121+i,110,121+i,115,color);
        }
        _outputImage = createImage(_mis);
        repaint();
    }


    private Image loadImage(String fileName){
          // Waiting on the tracker blocks until the image has finished loading, so pixels are
          // grabbed from a complete image; an interrupt or load error is ignored and the image is
          // returned as it is.
          MediaTracker mediaTracker = new MediaTracker(this);
          Image bg = getImage(getCodeBase(),fileName);
          mediaTracker.addImage(bg,0);
          try {
              mediaTracker.waitForID(0);
          } catch (Exception e) {}
          return bg;
    }


    private void loadPic(int[] buffer,String filename){
      Image bg = loadImage(filename);
      lib.grabPixels(bg,buffer);
    }


    private void loading(){
      _part = 1;

      // 78x12 image centred at (121,94), the same width and left edge as the progress bar drawn
      // below it.
      loading = new int[78*12];
      Image bg = loadImage("data/loading.gif");
      lib.grabPixels(bg,loading);

      lib.clearBuffer(_outputBuffer,Lib.WHITE);
      libImg.drawImage(_outputBuffer,_width,_height,loading,78,12,_width/2-39,_height/2-6);

      _outputImage = createImage(_mis);
      repaint();
    }


    /**
     * Call this method to perform the loadingDone intro.
     */
    private void loadingDone(){
        _part = 1;
        int i = 0;
        while(true) {
            i++;
            lib.clearBuffer(_tempBuffer,Lib.WHITE);
            // The loading image is drawn with a level falling by 10 per frame from 246 over 30
            // frames.
            libImg.drawImage(_tempBuffer,_width,_height,loading,78,12,_width/2-39,_height/2-6,Lib.WHITE,256-i*10);
            for (int j = 0; j < _outputBuffer.length; j++) {
              _outputBuffer[j] = _tempBuffer[j];
            }
            _outputImage = createImage(_mis);
            repaint();
            try {
              Thread.sleep(60L);				// 60 ms delay between each frame loop
            }
            catch (InterruptedException e) {}
            if(i > 29) break;
        }
    }


    /**
     * The paint() method is called to paint the applet. It outputs the output image.
     * As an argument, the graphics context that's provided should be used.
     */
    public void paint(Graphics g) {
        // Only case 1 draws; while _part is still -1 nothing is drawn.
        switch(_part){
          case 1: // frozak
              g.drawImage(_outputImage, 0, 0, this);
              break;
        }

    }



    /**
     * Call this method to perform the rain intro.
     */
    private void rain(){
        // Thirty cubes fall across the captured background from staggered start positions, each
        // recycled to the top with new random values once it passes -180, for 84 frames.
        _part = 1;
        int i = 0;
        int snowPM = 2;

      // light vector
      Point3d light = new Point3d(-0.5,-0.5,-1);
      light.normalize();

      matrix.identityMatrix();
      matrix.rotate(0.1,0.09,0.06);
      Matrix m2 = new Matrix();
      m2.rotate(0.07,0.09,0.06);

      int[] y = new int[cube.length];
      int[] x = new int[cube.length];
      int[] speeds = new int[cube.length];
      for(int c=0;c<y.length;c++) {
          // Start values 180, 190, ..., 470 stagger the cubes so they enter one after another;
          // speeds are 8 to 10 per frame.
          y[c] = 180 + c*10;
          x[c] = (int)(-100 + Math.random() * 200);
          speeds[c] = (int)(8 + Math.random() * 3);
      }
      while(true) {
        i++;

        libImg.drawImage(_tempBuffer,_width,_height,background,_width,_height,0,0);

        for(int c=0;c<cube.length;c++) {
          lib3d.fillWuObject(_tempBuffer, cube[c], light, Lib.BLACK, y[c], x[c]);
          y[c] -= speeds[c];
          if(y[c] < -180) {
              y[c] = (int)(180 + Math.random() * 30);
              x[c] = (int)(-100 + Math.random() * 200);
              speeds[c] = (int)(8 + Math.random() * 3);

          }
          // Each cube's points are turned by matrix and its face normals by m2, two different
          // rotations.
          for (int p = 0; p < cube[c].numPoints; p++)
            matrix.transformPoint3d(cube[c].p[p]);

          for (int p = 0; p < cube[c].numFaces; p++)
            m2.transformPoint3d(cube[c].f[p].normal);

        }
        if(i >= 0 && i < 50){
            drawSnow(_tempBuffer,i,snowAlpha);
          if(snowAlpha > 40) snowPM = -2;
          if(snowAlpha < 10) snowPM = 2;
          snowAlpha = snowAlpha + snowPM;

        }
        // From frame 50 the snow level climbs by 8 per frame until the part ends.
        if(i >= 50){
            drawSnow(_tempBuffer,i,snowAlpha);
          snowAlpha = snowAlpha + 8;
        }



        if(i >= 0) {
          setSquareRow(_tempBuffer, filmPos, 10, 16, gray[0]);
          setSquareRow(_tempBuffer, filmPos, 190, 16, gray[0]);
          filmPos -= 2;
        }

        if(i >= 0 && i <= 40){  drawText(i_did,40,21,140,79,0,i);			}
        if(i >= 3 && i <= 43){  drawText(not_know,77,21,140,99,3,i);		}
        if(i >= 40 && i <= 80){  drawText(i_could,59,21,130,79,40,i);			}
        if(i >= 43 && i <= 83){  drawText(not_know,77,21,130,99,43,i);		}




        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 83) break;
      }
    }

    /**
     * This method is called after the init() method. It loads all
     * resources and then plays all parts one after another.
     */
    public void run() {


        // Before any part runs, _part is -1, so this only puts the blank offscreen image on
        // screen.
        update(getGraphics());
        loading();
        ladeBalken(0);
        showStatus("loading .");
        ladeBalken(8);
        // initGray must run before any part, since the film strip and wave rows index gray.
        initGray();
        showStatus("loading ..");
        ladeBalken(16);
        initSnow();
        showStatus("loading ...");
        ladeBalken(24);
        initPics();
        showStatus("loading ....");
        ladeBalken(32);
        initHuman();
        showStatus("loading .....");
        ladeBalken(40);
        initCubes();
        showStatus("loading ......");
        ladeBalken(48);
        initGeo();
        showStatus("loading .......");
        ladeBalken(56);
        initKnot();
        showStatus("loading ........");
        ladeBalken(64);
        initRain();
        showStatus("loading .........");
        ladeBalken(72);
        initSpike();
        showStatus("");
        ladeBalken(78);

        // Fades the loading image out before the music starts and the first part begins.
        loadingDone();

        try {
            Thread.sleep(200L);
        }
        catch (InterruptedException e) {}

        if(loop != null) loop.loop();

        // The parts run in this order because each takes over shared state from the last: cubes
        // captures the background used from bgWithLyrics on, geo recaptures it for knot and rain,
        // and snowAlpha and filmPos carry through.
        human();
        title();
        cubes();
        bgWithLyrics();
        geo();
        knot();
        rain();
        spike();

        end();

        endOut();

        august2000();

        if(loop != null) loop.stop();
    }



    private void setSquare(int[] dstImg, int x,int y, int b, int color){
      // Fills a b x b block from (x,y); each pixel is clipped by setSquarePixel, so blocks may
      // hang over any edge.
      for(int lo=0;lo<b;lo++) {
        for(int ro=0;ro<b;ro++) {
          setSquarePixel(dstImg,x+ro,y+lo, color);
        }
      }
    }


    /**
     * Sets a single pixel if it lies within the screen.
     */
    private void setSquarePixel(int[] dstImg, int x,int y, int color){
        if(x >= 0 && x < _width && y >= 0 && y < _height) dstImg[(y)*_width+x] = color;
    }


    /**
     * Draws a horizontal row of squares of size b, centred on y, with gaps
     * as wide as the squares, shifted horizontally by offset.
     */
    private void setSquareRow(int[] dstImg,int offset, int y, int b,int color){
      // s is the period (square plus gap) and sq the top row. Java's % keeps the offset's sign, so
      // sx lies in [-2b+1, b-1]; e.g. b=16, offset -50 gives s 32, -50%32 = -18, sx = -34, and n =
      // 320/32+3 = 13 squares from x -34 to 350, enough to cover the width with any offset.
      // Lowering the offset by 2 per frame scrolls the row left 2 pixels, repeating every s/2
      // frames.
      if(b == 0) return;
      int s = b<<1; // 2*b
      int sq = y - (b>>1);
      int sx = (offset % s) - b;
      int n = (_width / s) + 3;
      for(int i=0;i<n;i++){
        setSquare(dstImg,sx+(i*s),sq,b, color);
      }
    }




    /**
     * Call this method to perform the spike intro.
     */
    private void spike(){
      // A spiked model crosses the screen from one side, then from frame 85 crosses back from the
      // opposite corner with the reverse spin, for 170 frames.
      _part = 1;
      int i = 0;
      int snowPM = 2;
      int cubeX = 320;
      int cubeY = 120;
      int cubeXPM= -8;

      // light vector
      Point3d l = new Point3d(-0.5,-0.5,-1);
      l.normalize();
      int c;
      matrix.identityMatrix();
      matrix.rotate(0.02,-0.1,0.01);


       while(true) {
        i++;

        lib.clearBuffer(_tempBuffer,Lib.WHITE);

        if(i >= 0){
        	drawSnow(_tempBuffer,i,snowAlpha);
			// The level rises by 2 but drops by 10 once above 90, giving quick falls and slow
			// rises.
			if(snowAlpha > 90) snowPM = -10;
			if(snowAlpha < 20) snowPM = 2;
			snowAlpha = snowAlpha + snowPM;
        }


        if(i >= 0){
          setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
          setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
          filmPos -= 2;
        }

       // Before this reset the model has reached 320-8*84 = -352; it restarts at -320 and now
       // moves right by 8 per frame.
       if(i == 85){
           cubeX = -320;
           cubeY = -120;
           cubeXPM = 8;
           matrix.identityMatrix();
           matrix.rotate(-0.02,0.1,-0.01);
         }

            lib3d.fillWuObject(_tempBuffer,spike,l,Lib.BLACK,cubeX,cubeY);
            cubeX = cubeX + cubeXPM;

        for (c = 0; c < spike.numPoints; c++) {
		    matrix.transformPoint3d(spike.p[c]);
        }
        for (c = 0; c < spike.numFaces; c++) {
		    matrix.transformPoint3d(spike.f[c].normal);
	    }

        if(i >= 10 && i <= 50){ drawText(am_i,41,22,139,79,10,i);		}
        if(i >= 13 && i <= 53){  drawText(happy_q,63,24,139,98,13,i);		}
        if(i >= 90 && i <= 130){ 	drawText(i_think,54,21,133,79,90,i);			}
        if(i >= 93 && i <= 133){  drawText(i_am,42,20,133,100,93,i);		}
        for (int j = 0; j < _outputBuffer.length; j++) {
          _outputBuffer[j] = _tempBuffer[j];
        }
        _outputImage = createImage(_mis);
        repaint();
        try {
          Thread.sleep(60L);				// 60 ms delay between each frame loop
        }
        catch (InterruptedException e) {}
        if(i > 169) break;
      }
    }




    /**
     * Start thread.
     */
    public void start() {
        // After stop clears _runner, a later start creates a new thread, and run reloads every
        // resource and plays from the beginning.
        if (_runner == null) {
            _runner = new Thread(this);
            _runner.start();
        }
    }


    /**
     * Stops thread.
     */
    public void stop() {

        // The music loop is stopped along with the animation thread.
        if(loop != null) loop.stop();
        if (_runner != null) {
            _runner.stop();
            _runner = null;
        }
    }


    /**
     * Call this method to perform the title intro.
     */
    private void title(){
        // Zooms and pans over a 480x300 image while three text images fade in and stretch, over
        // the fixed wave rows, for 175 frames.
        _part = 1;
        int i = 0;
        int snowPM = 2;
        int dstW2=480;
        int dstH2=300;
        int bright2 = 0;
        int dstW = 1440;
        int dstH = 900;
        int snowY = 0;
        int snowX = 0;
        int x=400;
        int y = 50;
        double t=1;
        int col = lib.toColorSegment(255, 0, 0);
        int kissPos = 0;
        int presentsPos = 0;
        int atbuenzliPos = 0;

        while(true) {
            i++;

            lib.clearBuffer(_tempBuffer,Lib.WHITE);

          // waves
            setSquareRow(_tempBuffer,-420,35,10,gray[61]);
            setSquareRow(_tempBuffer,-848,60,20,gray[61]);
	        setSquareRow(_tempBuffer,-1287,100,30,gray[61]);
	        setSquareRow(_tempBuffer,-848,140,20,gray[61]);
            setSquareRow(_tempBuffer,-420,165,10,gray[61]);


            // The image level rises 8 per frame to its cap of 256 by frame 32 and falls by 9 per
            // frame from frame 131.
            if(i < 40) bright2 += 8;
            if(i > 130) bright2 -= 9;
            if(bright2 > 256) bright2 = 256;
            if(bright2 < 0) bright2 = 0;


            // The target size shrinks by 1% per frame (integer truncation included) for 89 frames
            // while the focus point drifts, then grows by 1% and later by 3% per frame.
            if(i < 90){
                dstW = (int)(dstW*0.99);
                dstH = (int)(dstH*0.99);
                x -= 2;
                y += 1;
            }
            if(i >= 90 && i < 125){
                dstW = (int)(dstW*1.01);
                dstH = (int)(dstH*1.01);
                x -= 1;
                y += 1;
                if(i%2 == 0) y+=1;
            }
            if(i >= 125){
                dstW = (int)(dstW*1.03);
                dstH = (int)(dstH*1.03);
                if(i%2 == 0 && i < 135) x -= 1;
            }
            double m = (double)dstW/(double)dstW2;
          // This puts source point (x,y) at the screen centre; e.g. frame 1 has dstW 1425, m
          // 2.96875, x 398, so x0 = (int)(-1181.56+160) = -1021.
          int x0 = (int)(-x*m + _width/2);
          int y0 = (int)(-y*m + _height/2);
            if(bright2 > 0) libImg.drawScaledImage(_tempBuffer,_width,_height,title,
                                                   480,300,x0,y0,dstW,dstH,1,bright2);




            // Each text image gets 20 frames with its level rising 8 per frame (0 to 152), then 20
            // frames stretched left by 4 pixels per frame while the level falls back.
            if(i >= 20 && i < 40){
                libImg.drawImage(_tempBuffer,_width,_height,presents,137,26,(_width-137)/2,_height/2-13,col,presentsPos);
                presentsPos += 8;
            }
            if(i >= 40 && i < 60){
                libImg.drawScaledImage(_tempBuffer,_width,_height,presents,137,26,(_width-137)/2-(4*(i-40)),_height/2-13,137+4*(i-40),26,col,presentsPos);
                presentsPos -= 8;
            }

            if(i >= 60 && i < 80){
                libImg.drawImage(_tempBuffer,_width,_height,atbuenzli,142,26,_width/2-142/2,_height/2-13,col,atbuenzliPos);
                atbuenzliPos += 8;
            }
            if(i >= 80 && i < 100){
                libImg.drawScaledImage(_tempBuffer,_width,_height,atbuenzli,142,26,_width/2-142/2-(4*(i-80)),_height/2-13,142+4*(i-80),26,col,atbuenzliPos);
                atbuenzliPos -= 8;
            }


            if(i >= 130 && i < 150){
                libImg.drawImage(_tempBuffer,_width,_height,kiss,195,46,(_width-195)/2,_height/2-23,col,kissPos);
                kissPos += 8;
            }
            // This image holds in place for 44 frames while its level keeps falling by 8 per
            // frame.
            if(i >= 150 && i < 194){
                libImg.drawImage(_tempBuffer,_width,_height,kiss,195,46,(_width-195)/2,_height/2-23,col,kissPos);
                kissPos -= 8;
            }




            if(i >= 0 && i < 150){
                drawSnow(_tempBuffer,i,snowAlpha);
                if(snowAlpha > 50) snowPM = -2;
                if(snowAlpha < 15) snowPM = 2;
                snowAlpha = snowAlpha + snowPM;
            }

            if(i >= 150){
                drawSnow(_tempBuffer,i,snowAlpha);
                snowAlpha = snowAlpha -2;
            }






            if(i >= 0){
              setSquareRow(_tempBuffer,filmPos,10,16,gray[0]);
              setSquareRow(_tempBuffer,filmPos,190,16,gray[0]);
              filmPos -= 2;
            }


            for (int j = 0; j < _outputBuffer.length; j++) {
              _outputBuffer[j] = _tempBuffer[j];
            }
            _outputImage = createImage(_mis);
            repaint();
            try {
              Thread.sleep(60L);				// 60 ms delay between each frame loop
            }
            catch (InterruptedException e) {}
            if(i > 174) break;
        }


    }


    /**
     * Update the display. This is called by the repaint() method. This is
     * overwritten to paint into the offscreen image and then draw that image.
     */
    public void update(Graphics g) {
        // Overriding update keeps the default background clear from running: the frame is painted
        // into the offscreen image and then drawn in one call.
        paint(_offImage.getGraphics());
        g.drawImage(_offImage,0,0,this);
    }
}
