/*
 * Holds one world object and runs its per-frame behaviour through two entry points, each a switch
 * on kind and state: render draws the object relative to the camera and, in some states, also
 * advances its animation and moves it, while update changes state and animation from the player's
 * position, the camera and shared Game flags. The constructors choose the starting animation from
 * kind and state, and their tables line up with the render and update branches. snapToTerrain and
 * followPath set y by interpolating between neighbouring Waypoint entries in Game.buckets.
 * forceDraw and limitY are static, so every instance reads and overwrites the same two values.
 * Most other shared state lives in Game fields that these methods read and write.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Character implements Tables
{
  /**
   * Static image used by kind 32, by the kind 0 and state 8/9 visibility tests, by states 14/15
   * and by the default render branch. The Sprite-based constructors leave it null except for
   * states 19 and 5.
   */
  SpriteFrame frame;
  /**
   * Set only by the first constructor; every other constructor stores null, and no method here
   * reads it.
   */
  Bounds bounds;
  /**
   * World coordinates. Each drawing and test subtracts the camera position to get screen
   * coordinates.
   */
  short x,y;
  /**
   * kind is tested before state in render: kinds 120–125, 32 and 0 each get fixed handling. state
   * selects the branch in both render and update, and update rewrites it to move between
   * behaviours.
   */
  byte state,kind;
  /**
   * value has a different role in each state group: a path index in state 5, a bossActors index in
   * state 19, a world-x turning point in states 30–36 under mode 5, and a counter that drops by 5
   * or 10 in states 55/56. anchor is the world-x reference for states 22–29. extra is only stored.
   */
  short value,anchor,extra;
  /**
   * Per-instance generator for the random transitions in update. nextInt is called even on updates
   * where its result is discarded.
   */
  Random rand=new Random();
  /**
   * Static, so the last instance to run a chase state decides it for every instance. It lets
   * render draw certain states while they are outside the normal screen test.
   */
  static boolean forceDraw=false;
  /**
   * Holds the current animation index, frame and loop count. The boolean returned by advance is
   * treated as "still running"; false starts the next step.
   */
  Animator anim;
  /**
   * Screen-space y floor for the swoop states 31 and 36. It starts at 320 and is recomputed as the
   * player's y minus the height of the player's current frame when an object enters state 31, 36
   * or 37.
   */
  static int limitY=320;
  /**
   * Stores only kind, bounds, position and state. frame and anim stay null, and value, anchor and
   * extra stay zero.
   */
  public Character(byte kind,Bounds bounds,short x,short y,byte state)
  {
    this.kind=kind;
    this.bounds=bounds;
    this.x=x;
    this.y=y;
    this.state=state;
  }

  /**
   * Creates an Animator only for the kind/state pairs listed below. Every other combination keeps
   * anim null and must be drawn through frame. anchor, value and extra stay zero.
   */
  public Character(byte kind,SpriteFrame frame,short x,short y,byte state)
  {
    this.kind=kind;
    this.frame=frame;
    this.bounds=null;
    this.x=x;
    this.y=y;
    this.state=state;
    // Kind 0 always gets an animator on animation 0. render draws it on top of a fixed
    // Game.animsD[0] frame.
    if(this.kind==0)
    {
      anim=new Animator(frame.getSprite());
      anim.setAnimation(0);
    }
    else if(this.kind==20)
    {
      // States 14 and 15 start on animations 0 and 2. While mounted, render reads these
      // animations' frame positions to set the player's action.
      if(state==14||state==15)
      {
        anim=new Animator(frame.getSprite());
        if(state==14)
        {
          anim.setAnimation(0);
        }
        else
        {
          anim.setAnimation(2);
        }
      }
    }
    else if(this.kind==22)
    {
      // States 8 and 9 start at animation 0, state 10 at 8 and state 12 at 2. render later
      // switches them to 1, 9 and 3 once they are not held.
      if(state==8)
      {
        anim=new Animator(frame.getSprite());
        anim.setAnimation(0);
      }
      else if(state==10)
      {
        anim=new Animator(frame.getSprite());
        anim.setAnimation(8);
      }
      else if(state==12)
      {
        anim=new Animator(frame.getSprite());
        anim.setAnimation(2);
      }
      else if(state==9)
      {
        anim=new Animator(frame.getSprite());
        anim.setAnimation(0);
      }
    }
  }

  /**
   * Always builds an Animator from the sprite and leaves frame null. Only states 21, 22–24 and 29
   * pick an animation here; any other state keeps whatever selection a new Animator starts with.
   * This is the only constructor that sets anchor, which the states 22–29 transitions in update
   * compare against.
   */
  public Character(byte kind,Sprite sprite,short x,short y,byte state,short value,short anchor,short extra)
  {
    this.kind=kind;
    this.frame=null;
    this.anim=new Animator(sprite);
    this.x=x;
    this.y=y;
    this.state=state;
    this.value=value;
    this.anchor=anchor;
    this.extra=extra;
    this.bounds=null;
    switch(state)
    {
      case 21:
        this.anim.setAnimation(4);
        break;
      case 23:
      case 24:
        this.anim.setAnimation(3);
        break;
      case 22:
      case 29:
        this.anim.setAnimation(0);
        break;
      default:
        break;
    }
  }

  /**
   * Same as the eight-argument form but with a wider state table and without anchor or extra, so
   * states 22–29 built here compare against an anchor of zero. States 19 and 5 also take frames 0
   * and 4 of the sprite as their static frame. A state not listed keeps the Animator's initial
   * selection.
   */
  public Character(byte kind,Sprite sprite,short x,short y,byte state,short value)
  {
    this.kind=kind;
    this.frame=null;
    this.anim=new Animator(sprite);
    this.x=x;
    this.y=y;
    this.state=state;
    this.value=value;
    this.bounds=null;
    switch(state)
    {
      case 19:
        this.frame=sprite.getFrame(0);
        this.anim.setAnimation(0);
        break;
      case 5:
        this.frame=sprite.getFrame(4);
        this.anim.setAnimation(1);
        break;
      case 1:
      case 2:
        this.anim.setAnimation(0);
        break;
      case 46:
        this.anim.setAnimation(1);
        break;
      case 18:
        this.anim.setAnimation(0);
        break;
      case 22:
      case 29:
        this.anim.setAnimation(0);
        break;
      case 23:
      case 24:
        this.anim.setAnimation(3);
        break;
      case 32:
        this.anim.setAnimation(0);
        break;
      case 21:
        this.anim.setAnimation(4);
        break;
      case 44:
        this.anim.setAnimation(0);
        break;
      case 60:
        this.anim.setAnimation(0);
        break;
      case 30:
        this.anim.setAnimation(0);
        break;
      case 31:
        this.anim.setAnimation(1);
        break;
    }
  }

  /**
   * Visibility test used throughout: the object is drawn when x-cameraX±width and y-cameraY±height
   * overlap a 240×320 screen padded by one sprite size. For example, x=1000, cameraX=800, width=30
   * gives 230>0 and 170<=240, so it draws. Some states widen the left edge to -240 or -320. In
   * many branches the animation advances only when drawn, so an off-screen object freezes.
   */
  public void render(Graphics g,int cameraX,int cameraY,int playerX,int playerY)
  {
    // Kinds 120–125 are never drawn, whatever their state.
    if((this.kind==123)||(this.kind==124)||(this.kind==125)||(this.kind==120)||(this.kind==121)||(this.kind==122))
    {
      return;
    }
    int transform;
    // Kind 32 is a static frame with no animation and no state handling.
    if(this.kind==32)
    {
      if(((this.x-cameraX+this.frame.getWidth(0)>0)&&(this.x-cameraX-this.frame.getWidth(0)<=240)&&(this.y-cameraY+this.frame.getHeight(0)>0)&&(this.y-cameraY-this.frame.getHeight(0)<=320)))
      {
        this.frame.paint(g,this.x-cameraX,this.y-cameraY,0);
      }
      return;
    }
    // The underlay frame is painted without a visibility test. The animated layer is painted and
    // advanced only when on screen.
    if(this.kind==0)
    {
      Game.animsD[0].getFrame(0).paint(g,this.x-cameraX,this.y-cameraY,0);
      if(((this.x-cameraX+this.frame.getWidth(0)>0)&&(this.x-cameraX-this.frame.getWidth(0)<=240)&&(this.y-cameraY+this.frame.getHeight(0)>0)&&(this.y-cameraY-this.frame.getHeight(0)<=320)))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
        this.anim.advance(Game.tick);
      }
      return;
    }
    switch(this.state)
    {
    // Walkers in states 1 and 2 move here rather than in update, which returns at once for them.
    // They stay on the terrain, and in phase 0 they advance their animation and step 5 pixels left
    // (state 1) or right (state 2). In mode 1 this happens only while visible; in other modes it
    // happens every call, on or off screen.
    case 1:
    case 2:
      if(Game.mode==1)
      {
        if(((this.x-cameraX+this.anim.getWidth(0)>0)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
        {
          snapToTerrain();
          this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
          if(Game.phase==0)
          {
            this.anim.advance(Game.tick);
            if(this.state==1)
            {
              this.x-=5;
            }
            else
            {
              this.x+=5;
            }
          }
        }
      }
      else
      {
        snapToTerrain();
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
        if(Game.phase==0)
        {
          this.anim.advance(Game.tick);
          if(this.state==1)
          {
            this.x-=5;
          }
          else
          {
            this.x+=5;
          }
        }
      }
      return;
    // value==2 flips the sprite with transform 2. While animation 2 plays it only advances.
    // Otherwise followPath(value) sets y, and it switches to animation 2 once x runs past either
    // end of that path.
    case 5:
      if(((this.x-cameraX+this.anim.getWidth(0)>0)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        transform=this.value==2?2:0;
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,transform);
        if(this.anim.getAnimation()==2)
        {
          this.anim.advance(Game.tick);
        }
        else
        {
          followPath(this.value);
        }
      }
      return;
    // States 8 and 9 leave the switch and run the shared held-item code after it.
    case 8:
      break;
    case 9:
      break;
    // Painted without a visibility test. An object counts as held when it is Game.grabbedItem or
    // appears in Game.grabbedItems. A held object keeps advancing its current animation. A free
    // one moves to animation 9, advanced by 750 minus the time already spent in the old animation:
    // elapsed 200 starts animation 9 at 550. Checking ==9 before !=9 makes a call that is already
    // on 9 only advance it.
    case 10:
    {
      this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
      boolean grabbed=false;
      for(int i=0;i<Game.grabbedItems.length;i++)
      {
        if(Game.grabbedItems[i]==this)
        {
          grabbed=true;
          break;
        }
      }
      if((Game.grabbedItem!=this)&&(!grabbed))
      {
        if(this.anim.getAnimation()==9)
        {
          this.anim.advance(Game.tick);
        }
        if(this.anim.getAnimation()!=9)
        {
          int elapsed=this.anim.getElapsed();
          this.anim.setAnimation(9);
          this.anim.advance(750-elapsed);
        }
      }
      else
      {
        this.anim.advance(Game.tick);
      }
      return;
    }
    // Same held/free logic as state 10, but with animation 3 and a 500 offset. While held, a
    // finished animation moves Game.eventStep from 1 to 2, and from no other value.
    case 12:
    {
      this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
      boolean grabbed=false;
      for(int i=0;i<Game.grabbedItems.length;i++)
      {
        if(Game.grabbedItems[i]==this)
        {
          grabbed=true;
          break;
        }
      }
      if((Game.grabbedItem!=this)&&(!grabbed))
      {
        if(this.anim.getAnimation()==3)
        {
          this.anim.advance(Game.tick);
        }
        if(this.anim.getAnimation()!=3)
        {
          int elapsed=this.anim.getElapsed();
          this.anim.setAnimation(3);
          this.anim.advance(500-elapsed);
        }
      }
      else if((!this.anim.advance(Game.tick))&&(Game.eventStep==1))
      {
        Game.eventStep=2;
      }
      return;
    }
    // The underlay is Game.animsD[2] frame 0 for state 14 or frame 1 for state 15, drawn only when
    // visible. When this is Game.mountedItem, the animation is drawn without a visibility test and
    // drives the player. Player action 25 forces animation 6. The last frame of animations 0, 2 or
    // 4 sets action 22, and any frame past the first of 1, 3 or 5 sets action 21. When an
    // animation ends, 0/2/4 keep action 22; any other animation sets action 0 and clears the
    // mount.
    case 14:
    case 15:
      if(((this.x-cameraX+this.frame.getWidth(0)>0)&&(this.x-cameraX-this.frame.getWidth(0)<=240)&&(this.y-cameraY+this.frame.getHeight(0)>0)&&(this.y-cameraY-this.frame.getHeight(0)<=320)))
      {
        if(this.state==14)
        {
          Game.animsD[2].getFrame(0).paint(g,this.x-cameraX,this.y-cameraY,0);
        }
        else
        {
          Game.animsD[2].getFrame(1).paint(g,this.x-cameraX,this.y-cameraY,0);
        }
      }
      if(Game.mountedItem==this)
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
        if(Game.phase==0)
        {
          if((Game.player.action==25)&&(this.anim.getAnimation()!=6))
          {
            this.anim.setAnimation(6);
          }
          boolean running=this.anim.advance(Game.tick);
          if((this.anim.getFrameIndex()==this.anim.getFrameCount()-1)&&((this.anim.getAnimation()==2)||(this.anim.getAnimation()==4)||(this.anim.getAnimation()==0)))
          {
            Game.player.action=22;
          }
          if((this.anim.getFrameIndex()>0)&&((this.anim.getAnimation()==3)||(this.anim.getAnimation()==5)||(this.anim.getAnimation()==1)))
          {
            Game.player.action=21;
          }
          if(!running)
          {
            if((this.anim.getAnimation()!=2)&&(this.anim.getAnimation()!=4)&&(this.anim.getAnimation()!=0))
            {
              Game.player.action=0;
              Game.mountedItem=null;
            }
            else
            {
              Game.player.action=22;
            }
          }
        }
      }
      else if(((this.x-cameraX+this.frame.getWidth(0)>0)&&(this.x-cameraX-this.frame.getWidth(0)<=240)&&(this.y-cameraY+this.frame.getHeight(0)>0)&&(this.y-cameraY-this.frame.getHeight(0)<=320)))
      {
        this.frame.paint(g,this.x-cameraX,this.y-cameraY,0);
      }
      return;
    // The left edge is widened to -240, so this state keeps drawing and animating up to 240 pixels
    // further off the left side.
    case 18:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
        this.anim.advance(Game.tick);
      }
      return;
    // No visibility test; only animation 1 advances. The condition groups as (finished and
    // value<2) or (value==2 and Game.flagAA false), and advance is always evaluated first. value 0
    // or 1 resets when the animation ends and switches Game.bossActors[value] to state 9 with its
    // frame 8. value 2 resets whenever flagAA is false, whether or not the animation has finished.
    case 19:
      this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
      if(this.anim.getAnimation()==1)
      {
        if((!this.anim.advance(Game.tick))&&(this.value<2)||(this.value==2)&&(!Game.flagAA))
        {
          if(this.value<2)
          {
            this.anim.setAnimation(0);
            Game.bossActors[this.value].state=9;
            Game.bossActors[this.value].frame=Game.bossActors[this.value].anim.getSprite().getFrame(8);
          }
          else
          {
            this.anim.setAnimation(0);
          }
        }
      }
      return;
    // State 20 draws nothing.
    case 20:
      return;
    // Drawn when visible or when forceDraw is set. The object moves left 5 pixels only on calls
    // where it is drawn.
    case 21:
      if(((this.x-cameraX+this.anim.getWidth(0)>0)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320))||(forceDraw))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
        this.anim.advance(Game.tick);
        this.x-=5;
      }
      return;
    // Mode 1 draws and advances with no visibility test. Modes 2, 4 and 5 use a -320 left edge or
    // forceDraw, and advance only in phase 0. Any other mode draws nothing. After drawing, mode 2
    // with player stage 5 moves the object to state 38, which update then handles.
    case 22:
    case 23:
    case 25:
    case 27:
    case 38:
    case 39:
    case 42:
      switch(Game.mode)
      {
      case 1:
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
        this.anim.advance(Game.tick);
        break;
      case 2:
      case 4:
      case 5:
        if(((this.x-cameraX+this.anim.getWidth(0)>-320)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320))||(forceDraw))
        {
          this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
          if(Game.phase==0)
          {
            this.anim.advance(Game.tick);
          }
        }
        break;
      default:
        break;
      }
      if((Game.mode==2)&&(Game.player.stage==5)&&(this.state!=38)&&(this.state!=41))
      {
        this.state=38;
      }
      return;
    // These states face the other way, drawn with transform 2. They are drawn and advanced in
    // every mode whenever they pass the -320 test or forceDraw is set.
    case 24:
    case 26:
    case 28:
    case 29:
    case 40:
    case 41:
    case 43:
      if(((this.x-cameraX+this.anim.getWidth(0)>-320)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320))||(forceDraw))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,2);
        this.anim.advance(Game.tick);
      }
      return;
    // In mode 1 the object drifts left 5 while its animation index is below 6, and state 32 also
    // rises 5 once its screen x reaches 170. While animation 1 runs the object drops 7 per call;
    // when it ends, animation 0 takes over. In modes 2, 4 and 5, a finished animation is restarted
    // with the same index, so it loops.
    case 30:
    case 31:
    case 32:
    case 33:
      switch(Game.mode)
      {
      case 1:
        if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
        {
          this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
          if(this.anim.getAnimation()<6)
          {
            this.x-=5;
          }
          if((this.state==32)&&(this.x-cameraX>=170))
          {
            this.y-=5;
          }
          if(!this.anim.advance(Game.tick))
          {
            if(this.anim.getAnimation()==1)
            {
              this.anim.setAnimation(0);
            }
          }
          else if(this.anim.getAnimation()==1)
          {
            this.y+=7;
          }
        }
        return;
      case 2:
      case 4:
      case 5:
        if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
        {
          this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
          if((Game.phase==0)&&(!this.anim.advance(Game.tick)))
          {
            this.anim.setAnimation(this.anim.getAnimation());
          }
        }
        return;
      default:
        break;
      }
      return;
    // The mirrored form of the looping branch above. Mode 2 with player stage 5 switches the
    // object to state 37, whose update branch starts animation 6.
    case 34:
    case 35:
    case 36:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,2);
        if((Game.phase==0)&&(!this.anim.advance(Game.tick)))
        {
          this.anim.setAnimation(this.anim.getAnimation());
        }
      }
      if((Game.mode==2)&&(Game.player.stage==5)&&(this.state!=37))
      {
        this.state=37;
      }
      return;
    // State 37 is drawn unflipped and advances on every visible call.
    case 37:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
        this.anim.advance(Game.tick);
      }
      return;
    // States 44–59 are only painted here. Their animations are advanced inside update, where the
    // end of an animation triggers their transitions.
    case 44:
    case 45:
    case 46:
    case 47:
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
    case 58:
    case 59:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
      }
      return;
    // State 60 is drawn mirrored and not advanced; update advances it once it is near the screen.
    case 60:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        this.anim.paint(g,this.x-cameraX,this.y-cameraY,2);
      }
      return;
    // Static frame items. In modes 0, 3 and 6, an underlay with the same frame id is drawn first.
    // The Game.animsD entry is chosen by which Game.sprites entry the frame comes from: 0→1, 4→5,
    // 2→3. Frames from any other sprite get no underlay.
    default:
      if(((this.x-cameraX+this.frame.getWidth(0)>0)&&(this.x-cameraX-this.frame.getWidth(0)<=240)&&(this.y-cameraY+this.frame.getHeight(0)>0)&&(this.y-cameraY-this.frame.getHeight(0)<=320)))
      {
        if((Game.mode==0)||(Game.mode==3)||(Game.mode==6))
        {
          // draw the matching shadow/background frame under the item
          if(this.frame.getSprite()==Game.sprites[0])
          {
            Game.animsD[1].getFrame(this.frame.getId()).paint(g,this.x-cameraX,this.y-cameraY,0);
          }
          else if(this.frame.getSprite()==Game.sprites[4])
          {
            Game.animsD[5].getFrame(this.frame.getId()).paint(g,this.x-cameraX,this.y-cameraY,0);
          }
          else if(this.frame.getSprite()==Game.sprites[2])
          {
            Game.animsD[3].getFrame(this.frame.getId()).paint(g,this.x-cameraX,this.y-cameraY,0);
          }
        }
        this.frame.paint(g,this.x-cameraX,this.y-cameraY,0);
      }
      return;
    }
    // states 8 and 9
    if(((this.x-cameraX+this.frame.getWidth(0)>0)&&(this.x-cameraX-this.frame.getWidth(0)<=240)&&(this.y-cameraY+this.frame.getHeight(0)>0)&&(this.y-cameraY-this.frame.getHeight(0)<=320)))
    {
      // Shared code for states 8 and 9. Visibility is tested against frame, but the drawing uses
      // anim, so both must be set, as the kind-22 constructor does.
      this.anim.paint(g,this.x-cameraX,this.y-cameraY,0);
    }
    // Same held/free rule as state 10, with animation 1 and a 750 offset. A held object keeps its
    // current animation running and returns early.
    boolean grabbed=false;
    for(int i=0;i<Game.grabbedItems.length;i++)
    {
      if(Game.grabbedItems[i]==this)
      {
        grabbed=true;
        break;
      }
    }
    if((Game.grabbedItem==this)||(grabbed))
    {
      this.anim.advance(Game.tick);
      return;
    }
    if(this.anim.getAnimation()==1)
    {
      this.anim.advance(Game.tick);
    }
    if(this.anim.getAnimation()!=1)
    {
      int elapsed=this.anim.getElapsed();
      this.anim.setAnimation(1);
      this.anim.advance(750-elapsed);
    }
  }

  /**
   * Draws nothing. For most states it works only inside an update window wider than the screen: a
   * right edge of 290 or 480 instead of 240, and a vertical range of -320 to 640 for states 30–36.
   * playerX is compared with x-cameraX, so it is a screen x, and playerX+cameraX is the player's
   * world x. Only states 44–60 advance their animation here; render advances the rest.
   */
  public void update(int cameraX,int cameraY,int playerX,int playerY)
  {
    switch(this.state)
    {
    // The walkers and state 21 move inside render, so update has nothing to do for them.
    case 1:
    case 2:
      return;
    case 21:
      return;
    // Creeps left 3 pixels and sets forceDraw while the player is within 240 pixels right of it.
    // Once the player is past anchor+240, the object charges (state 23) if it is to the player's
    // right. Otherwise it goes to pause state 27 if the player is more than 320 left of the anchor
    // or within 140 pixels to its left. For example, anchor 1000, cameraX 600, playerX 100, x 760
    // gives screen x 160, inside 100–240, so it enters 27. If its right edge has passed the
    // cameraCenterX-based line, it turns to state 29.
    case 22:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX<this.x+240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x-=3;
        if(playerX+cameraX<this.anchor+240)
        {
          if(playerX+cameraX<this.anchor-320)
          {
            this.state=27;
            this.anim.setAnimation(1);
          }
          else if((this.x-cameraX<playerX+140)&&(this.x-cameraX>playerX))
          {
            this.state=27;
            this.anim.setAnimation(1);
          }
          else if((this.x-cameraX+this.anim.getWidth(0)<150+playerX-(240-Game.cameraCenterX))&&(playerX+cameraX<this.anchor+240))
          {
            this.state=29;
            this.anim.setAnimation(0);
          }
        }
        else if(this.x-cameraX>playerX)
        {
          this.state=23;
          this.anim.setAnimation(3);
        }
      }
      break;
    // The charge moves 15 pixels left per update. Once past the player it turns an idle player
    // (action 0) to face left. It pauses in 27 when the player is 320 beyond the anchor's left, or
    // turns to 29 on the same line test as state 22.
    case 23:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX<this.x+240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x-=15;
        if(this.x-cameraX+this.anim.getWidth(0)<playerX)
        {
          if(Game.player.action==0)
          {
            Game.player.facingRight=false;
          }
        }
        if(playerX+cameraX<this.anchor-320)
        {
          this.state=27;
          this.anim.setAnimation(1);
        }
        else if((this.x-cameraX+this.anim.getWidth(0)<150+playerX-(240-Game.cameraCenterX))&&(playerX+cameraX<this.anchor+240))
        {
          this.state=29;
          this.anim.setAnimation(0);
        }
      }
      break;
    // Mirror of state 23: moves 15 right, turns an idle player to face right, pauses in 28 beyond
    // anchor+320, and turns back to 22 past the mirrored line.
    case 24:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX>this.x-240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x+=15;
        if(this.x-cameraX+this.anim.getWidth(0)>playerX+50)
        {
          if(Game.player.action==0)
          {
            Game.player.facingRight=true;
          }
        }
        if(playerX+cameraX>this.anchor+320)
        {
          this.state=28;
          this.anim.setAnimation(1);
        }
        else if((this.x-cameraX-this.anim.getWidth(0)>playerX+(240-Game.cameraCenterX)-150)&&(playerX+cameraX>this.anchor-240))
        {
          this.state=22;
          this.anim.setAnimation(0);
        }
      }
      break;
    // Fast leftward move that ends in charge state 23 when the animation has no loops left. The
    // player being far left of the anchor sends it to 27 first.
    case 25:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX<this.x+240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x-=15;
        if(playerX+cameraX<this.anchor-320)
        {
          this.state=27;
          this.anim.setAnimation(1);
        }
        else if(this.anim.getLoopsLeft()==0)
        {
          this.state=23;
          this.anim.setAnimation(3);
        }
      }
      break;
    // Mirror of state 25, ending in 24 or, beyond anchor+320, in 28.
    case 26:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX>this.x-240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x+=15;
        if(playerX+cameraX>this.anchor+320)
        {
          this.state=28;
          this.anim.setAnimation(1);
        }
        else if(this.anim.getLoopsLeft()==0)
        {
          this.state=24;
          this.anim.setAnimation(3);
        }
      }
      break;
    // Pause state, with the narrower 240 right edge. While the player is past anchor-240, a
    // finished animation leads to 23 (rolls 0–2) or 25 (rolls 3–5), an even split. Otherwise a
    // finished animation turns the object round into 29.
    case 27:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX>this.anchor-240)
        {
          int choice=this.rand.nextInt(6);
          if(this.anim.getLoopsLeft()==0)
          {
            switch(choice)
            {
            case 0:
            case 1:
            case 2:
              this.state=23;
              this.anim.setAnimation(3);
              break;
            case 3:
            case 4:
            case 5:
              this.state=25;
              this.anim.setAnimation(5);
            }
          }
        }
        else if(this.anim.getLoopsLeft()==0)
        {
          this.anim.setAnimation(0);
          this.state=29;
        }
      }
      break;
    // Mirror of state 27: 24 or 26 on the split while the player is before anchor+240, otherwise
    // back to 22.
    case 28:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=240)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX<this.anchor+240)
        {
          int choice=this.rand.nextInt(6);
          if(this.anim.getLoopsLeft()==0)
          {
            switch(choice)
            {
            case 0:
            case 1:
            case 2:
              this.state=24;
              this.anim.setAnimation(3);
              break;
            case 3:
            case 4:
            case 5:
              this.state=26;
              this.anim.setAnimation(5);
            }
          }
        }
        else if(this.anim.getLoopsLeft()==0)
        {
          this.state=22;
          this.anim.setAnimation(0);
        }
      }
      break;
    // Mirror of state 22: creeps right 3 and pauses in 28 when the player is beyond anchor+320 or
    // within 140 pixels to its right. It turns to 22 past the mirrored line, or charges right in
    // 24 when the player is past anchor-240 on the far side and to its right.
    case 29:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX>this.x-240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x+=3;
        if(playerX+cameraX>this.anchor-240)
        {
          if(playerX+cameraX>this.anchor+320)
          {
            this.state=28;
            this.anim.setAnimation(1);
          }
          else if((this.x-cameraX>playerX-140)&&(this.x-cameraX<playerX))
          {
            this.state=28;
            this.anim.setAnimation(1);
          }
          else if((this.x-cameraX-this.anim.getWidth(0)>playerX+(240-Game.cameraCenterX)-150)&&(playerX+cameraX>this.anchor-240))
          {
            this.state=22;
            this.anim.setAnimation(0);
          }
        }
        else if(this.x-cameraX<playerX)
        {
          this.state=24;
          this.anim.setAnimation(3);
        }
      }
      break;
    // Flies left 8 per update. In mode 5 it turns at world x value-385. Otherwise it turns to 35
    // after leaving 50 pixels past the screen's left edge. It rises in 33 when 20–30 pixels left
    // of the player and y>53. It swoops in 31 when 160–170 pixels right of the player and above
    // limitY: with the player's world x at 500, that means x in 471–479 or 661–669. Entering 31
    // records a new shared limitY.
    case 30:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>-320)&&(this.y-cameraY-this.anim.getHeight(0)<=640)))
      {
        this.x-=8;
        if((this.x<this.value-385)&&(Game.mode==5))
        {
          this.state=35;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
        else
        {
          if(this.x-cameraX+this.anim.getWidth(0)<playerX)
          {
            if(Game.player.action==0)
            {
              Game.player.facingRight=false;
            }
          }
          if(this.x<cameraX-50)
          {
            this.state=35;
            if(this.anim.getAnimation()!=0)
            {
              this.anim.setAnimation(0);
            }
          }
          else if((this.x<playerX+cameraX-20)&&(this.x>playerX+cameraX-30)&&(this.y>53))
          {
            this.state=33;
          }
          else if((this.x<playerX+cameraX+120+50)&&(this.x>playerX+cameraX+120+40)&&(this.y-cameraY<limitY))
          {
            limitY=playerY-Game.player.anim.getCurrentFrame().getHeight(0);
            this.state=31;
            this.anim.setAnimation(1);
          }
        }
      }
      break;
    // Dives 8 left and 8 down until its screen y passes limitY, then returns to level flight in
    // 30. While the player's action is 3 or 4 the dive is steeper: 5 left and 15 down.
    case 31:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>-320)&&(this.y-cameraY-this.anim.getHeight(0)<=640)))
      {
        if((this.x<this.value-385)&&(Game.mode==5))
        {
          this.state=35;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
        else if(this.y-cameraY<=limitY)
        {
          if((Game.player.action!=3)&&(Game.player.action!=4))
          {
            this.x-=8;
            this.y+=8;
          }
          else
          {
            this.x-=5;
            this.y+=15;
          }
        }
        else
        {
          this.state=30;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
      }
      break;
    // No transition or movement happens for state 32 here; render's mode-1 branch makes it rise.
    case 32:
      if((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0))
      {
        this.anim.getHeight(0);
        return;
      }
      break;
    // Climbs 8 left and 8 up until its screen y drops below 53, then returns to 30. The state 30
    // test that leads here compares world y, while this test uses screen y.
    case 33:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>-320)&&(this.y-cameraY-this.anim.getHeight(0)<=640)))
      {
        if((this.x<this.value-385)&&(Game.mode==5))
        {
          this.state=35;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
        else if(this.y-cameraY>=53)
        {
          this.x-=8;
          this.y-=8;
        }
        else
        {
          this.state=30;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
      }
      break;
    // Mirror climb to the right. In mode 5 it turns to 30 once x passes value, and it levels out
    // into 35.
    case 34:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>-320)&&(this.y-cameraY-this.anim.getHeight(0)<=640)))
      {
        if((this.x>this.value)&&(Game.mode==5))
        {
          this.state=30;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
        else if(this.y-cameraY>=53)
        {
          this.x+=8;
          this.y-=8;
        }
        else
        {
          this.state=35;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
      }
      break;
    // Flies right 8 per update. In mode 5 it turns at x>value; otherwise at 40 pixels past the
    // right edge (cameraX+280). It rises in 34 when 20–30 pixels right of the player. It swoops in
    // 36 anywhere within 170 pixels left of the player, a much wider window than state 30's
    // 10-pixel one.
    case 35:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>-320)&&(this.y-cameraY-this.anim.getHeight(0)<=640)))
      {
        this.x+=8;
        if((this.x>this.value)&&(Game.mode==5))
        {
          this.state=30;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
        else
        {
          if(this.x-cameraX+this.anim.getWidth(0)>playerX)
          {
            if(Game.player.action==0)
            {
              Game.player.facingRight=true;
            }
          }
          if(this.x>=cameraX+240+40)
          {
            this.state=30;
            if(this.anim.getAnimation()!=0)
            {
              this.anim.setAnimation(0);
            }
          }
          else if((this.x>playerX+cameraX+20)&&(this.x<playerX+cameraX+30)&&(this.y>53))
          {
            this.state=34;
          }
          else if((this.x>playerX+cameraX-120-50)&&(this.x<playerX+cameraX)&&(this.y-cameraY<limitY))
          {
            limitY=playerY-Game.player.anim.getCurrentFrame().getHeight(0);
            this.state=36;
            this.anim.setAnimation(1);
          }
        }
      }
      break;
    // Mirror of state 31, diving to the right and levelling out into 35.
    case 36:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>-320)&&(this.y-cameraY-this.anim.getHeight(0)<=640)))
      {
        if((this.x>this.value)&&(Game.mode==5))
        {
          this.state=30;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
        else if(this.y-cameraY<=limitY)
        {
          if((Game.player.action!=3)&&(Game.player.action!=4))
          {
            this.x+=8;
            this.y+=8;
          }
          else
          {
            this.x+=5;
            this.y+=15;
          }
        }
        else
        {
          this.state=35;
          if(this.anim.getAnimation()!=0)
          {
            this.anim.setAnimation(0);
          }
        }
      }
      break;
    // Increments Game.bossPhase and records limitY on the first update with another animation, so
    // it counts once per entry. After frame 6 of animation 6, the object flies 20 right and 20 up
    // each update.
    case 37:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>-320)&&(this.y-cameraY-this.anim.getHeight(0)<=640)))
      {
        if(this.anim.getAnimation()!=6)
        {
          this.anim.setAnimation(6);
          Game.bossPhase+=1;
          limitY=playerY-Game.player.anim.getCurrentFrame().getHeight(0);
        }
        if((this.anim.getFrameIndex()>6)&&(this.anim.getAnimation()==6))
        {
          this.x+=20;
          this.y-=20;
        }
      }
      break;
    // Entering increments Game.bossPhase outside mode 2 and clears the shared forceDraw. After
    // frame 6 the object leaves 20 right and 30 up per update.
    case 38:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(this.anim.getAnimation()!=8)
        {
          this.anim.setAnimation(8);
          if(Game.mode!=2)
          {
            Game.bossPhase+=1;
          }
          forceDraw=false;
        }
        if((this.anim.getFrameIndex()>6)&&(this.anim.getAnimation()==8))
        {
          this.x+=20;
          this.y-=30;
        }
      }
      break;
    // No window test. Walks right 3 pixels on animation 6 until its loops run out, then pauses in
    // state 27.
    case 39:
      if(this.anim.getAnimation()!=6)
      {
        this.anim.setAnimation(6);
      }
      if(this.anim.getLoopsLeft()==0)
      {
        this.state=27;
        this.anim.setAnimation(1);
      }
      else
      {
        this.x+=3;
      }
      break;
    // Mirror of state 39: walks left 3 pixels and then pauses in 28.
    case 40:
      if(this.anim.getAnimation()!=6)
      {
        this.anim.setAnimation(6);
      }
      if(this.anim.getLoopsLeft()==0)
      {
        this.state=28;
        this.anim.setAnimation(1);
      }
      else
      {
        this.x-=3;
      }
      break;
    case 41:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(this.anim.getAnimation()!=8)
        {
          this.anim.setAnimation(8);
          if(Game.mode!=2)
          {
            Game.bossPhase+=1;
          }
          forceDraw=false;
        }
        if((this.anim.getFrameIndex()>6)&&(this.anim.getAnimation()==8))
        {
          this.x+=20;
          this.y-=30;
        }
      }
      break;
    // Moves right 5 on animation 7. When the loops run out it pauses in 27, unless the player's
    // animation is 51, in which case animation 7 restarts and the walk goes on.
    case 42:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX>this.x-240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x+=5;
        if(this.anim.getAnimation()!=7)
        {
          this.anim.setAnimation(7);
        }
        if((this.anim.getLoopsLeft()==0)&&(Game.player.anim.getAnimation()!=51))
        {
          this.state=27;
          this.anim.setAnimation(1);
        }
        else if(this.anim.getLoopsLeft()==0)
        {
          this.anim.setAnimation(7);
        }
      }
      break;
    // Mirror of state 42, moving left 5 and pausing in 28.
    case 43:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=290)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(playerX+cameraX>this.x-240)
        {
          forceDraw=true;
        }
        else
        {
          forceDraw=false;
        }
        this.x-=5;
        if(this.anim.getAnimation()!=7)
        {
          this.anim.setAnimation(7);
        }
        if((this.anim.getLoopsLeft()==0)&&(Game.player.anim.getAnimation()!=51))
        {
          this.state=28;
          this.anim.setAnimation(1);
        }
        else if(this.anim.getLoopsLeft()==0)
        {
          this.anim.setAnimation(7);
        }
      }
      break;
    // Approaches left 5 per update on looping animation 0. The coin flags come first: coinSlotC,
    // or coinSlotD in scene 4, sends it to 45; coinSlotD alone sends it to 54. A player attack
    // (animation 52) facing right while x-140 is less than 155 past the player's world x gives 45
    // or 49 for rolls 0 and 1 of 4. With the player's world x at 400, that means x<695. Reaching
    // 130–145 past the player's screen x then sets 46, overriding the roll.
    case 44:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(!this.anim.advance(Game.tick))
        {
          this.anim.setAnimation(0);
        }
        this.x-=5;
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else
        {
          if((Game.player.anim.getAnimation()==52)&&(this.x-140-(playerX+cameraX)<155))
          {
            if(Game.player.facingRight)
            {
              switch(this.rand.nextInt(4))
              {
              case 0:
                this.state=49;
                this.anim.setAnimation(3);
                break;
              case 1:
                this.state=45;
                this.anim.setAnimation(5);
              }
            }
          }
          if((this.x>Game.player.screenX+130+cameraX)&&(this.x<Game.player.screenX+145+cameraX))
          {
            this.state=46;
            this.anim.setAnimation(1);
          }
        }
      }
      break;
    // Backs off right 5 every update, even when the player's health is 0, though transitions need
    // health above 0. With a coin flag it loops animation 5 while its screen x is under 200
    // (coinSlotC) or 240 (coinSlotD), then goes to 57. Without one, a finished animation sends it
    // to 58.
    case 45:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        boolean running=this.anim.advance(Game.tick);
        this.x+=5;
        if(Game.player.health>0)
        {
          if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
          {
            if(((this.x-cameraX<200)&&(Game.coinSlotC))||((this.x-cameraX<240)&&(Game.coinSlotD)))
            {
              if(!running)
              {
                this.anim.setAnimation(5);
              }
            }
            else
            {
              this.state=57;
              this.anim.setAnimation(8);
            }
          }
          else if(Game.coinSlotD)
          {
            this.state=54;
            this.anim.setAnimation(13);
          }
          else if(!running)
          {
            this.state=58;
            this.anim.setAnimation(12);
          }
        }
      }
      break;
    // Decides only in mode 7; any other mode just loops animation 1. In the final else branch, the
    // random roll for a player attack can be overwritten by the else-if chain after it, which
    // always runs. That chain checks player animation 86 (to 54), then 87 (to 45), then position
    // (to 45 or 44). When the animation ends it picks 45, 51, 57 or 48 at one in four each.
    case 46:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(Game.mode==7)
        {
          boolean running=this.anim.advance(Game.tick);
          if(!running)
          {
            this.anim.setAnimation(1);
          }
          if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
          {
            this.state=45;
            this.anim.setAnimation(5);
          }
          else if(Game.coinSlotD)
          {
            this.state=54;
            this.anim.setAnimation(13);
          }
          else if((Game.player.anim.getAnimation()==52)&&(this.x-140-(playerX+cameraX)<155)&&(Game.player.facingRight))
          {
            this.state=45;
            this.anim.setAnimation(5);
          }
          else
          {
            if((Game.player.anim.getAnimation()==52)&&(Game.player.facingRight))
            {
              switch(this.rand.nextInt(4))
              {
              case 0:
                this.state=49;
                this.anim.setAnimation(3);
                break;
              case 1:
                this.state=45;
                this.anim.setAnimation(5);
              }
            }
            if((Game.player.anim.getAnimation()==86)&&(Game.player.facingRight))
            {
              this.state=54;
              this.anim.setAnimation(13);
            }
            else if((Game.player.anim.getAnimation()==87)&&(Game.player.facingRight))
            {
              this.state=45;
              this.anim.setAnimation(5);
            }
            else if(this.x<Game.player.screenX+130+cameraX)
            {
              this.state=45;
              this.anim.setAnimation(5);
            }
            else if(this.x>Game.player.screenX+145+cameraX)
            {
              this.state=44;
              this.anim.setAnimation(0);
            }
            else if(!running)
            {
              switch(this.rand.nextInt(4))
              {
              case 0:
                this.state=45;
                this.anim.setAnimation(5);
                break;
              case 1:
                this.state=51;
                this.anim.setAnimation(6);
                break;
              case 2:
                this.state=57;
                this.anim.setAnimation(8);
                break;
              case 3:
                this.state=48;
                this.anim.setAnimation(2);
              }
            }
          }
        }
        else
        {
          if(!this.anim.advance(Game.tick))
          {
            this.anim.setAnimation(1);
          }
        }
      }
      break;
    // After the coin checks, a finished animation picks 52 (rolls 0–2) or 50 (rolls 3–5).
    case 47:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        boolean running=this.anim.advance(Game.tick);
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else if(!running)
        {
          switch(this.rand.nextInt(6))
          {
          case 0:
          case 1:
          case 2:
            this.state=52;
            this.anim.setAnimation(9);
            break;
          case 3:
          case 4:
          case 5:
            this.state=50;
            this.anim.setAnimation(4);
          }
        }
      }
      break;
    // Coin flags come first. A close player attack while its own frame is below 3 sends it to 45
    // at once. A distant one rolls 49 or 45 on two of four values. A finished animation then sets
    // 46 and overrides that roll.
    case 48:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        boolean running=this.anim.advance(Game.tick);
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else
        {
          if((Game.player.anim.getAnimation()==52)&&(this.x-140-(playerX+cameraX)<155))
          {
            if((this.anim.getFrameIndex()<3)&&(Game.player.facingRight))
            {
              this.state=45;
              this.anim.setAnimation(5);
              return;
            }
          }
          if((Game.player.anim.getAnimation()==52)&&(this.anim.getFrameIndex()<3)&&(Game.player.facingRight))
          {
            switch(this.rand.nextInt(4))
            {
            case 0:
              this.state=49;
              this.anim.setAnimation(3);
              break;
            case 1:
              this.state=45;
              this.anim.setAnimation(5);
            }
          }
          if(!running)
          {
            this.state=46;
            this.anim.setAnimation(1);
          }
        }
      }
      break;
    // advance is reached only after both coin checks fail, so the animation does not move while a
    // flag is set. A finished animation gives 50 on six of nine rolls and 52 on three.
    case 49:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else if(!this.anim.advance(Game.tick))
        {
          switch(this.rand.nextInt(9))
          {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
            this.state=50;
            this.anim.setAnimation(4);
            break;
          case 6:
          case 7:
          case 8:
            this.state=52;
            this.anim.setAnimation(9);
          }
        }
      }
      break;
    // A close right-facing player attack interrupts it into 45 before the animation advances. When
    // it finishes, 48, 51 and 45 are equally likely.
    case 50:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else
        {
          if((Game.player.anim.getAnimation()==52)&&(this.x-140-(playerX+cameraX)<155))
          {
            if(Game.player.facingRight)
            {
              this.state=45;
              this.anim.setAnimation(5);
              return;
            }
          }
          if(!this.anim.advance(Game.tick))
          {
            switch(this.rand.nextInt(3))
            {
            case 0:
              this.state=48;
              this.anim.setAnimation(2);
              break;
            case 1:
              this.state=51;
              this.anim.setAnimation(6);
              break;
            case 2:
              this.state=45;
              this.anim.setAnimation(5);
            }
          }
        }
      }
      break;
    // Has no coin-flag checks. It is interruptible below frame 3 when the player attacks close by,
    // and the random roll is open below frame 5. The end of the animation sets 46, which overrides
    // the roll.
    case 51:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        boolean running=this.anim.advance(Game.tick);
        if((Game.player.anim.getAnimation()==52)&&(this.x-140-(playerX+cameraX)<155))
        {
          if((this.anim.getFrameIndex()<3)&&(Game.player.facingRight))
          {
            this.state=45;
            this.anim.setAnimation(5);
            return;
          }
        }
        if((Game.player.anim.getAnimation()==52)&&(this.anim.getFrameIndex()<5)&&(Game.player.facingRight))
        {
          switch(this.rand.nextInt(4))
          {
          case 0:
            this.state=49;
            this.anim.setAnimation(3);
            break;
          case 1:
            this.state=45;
            this.anim.setAnimation(5);
          }
        }
        if(!running)
        {
          this.state=46;
          this.anim.setAnimation(1);
        }
      }
      break;
    // u_shake runs on every update whose frame index is 4, so a frame lasting several updates
    // restarts the shake each time. A close attack interrupts only after frame 5.
    case 52:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        boolean running=this.anim.advance(Game.tick);
        if(this.anim.getFrameIndex()==4)
        {
          u_shake(cameraY);
        }
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else
        {
          if((Game.player.anim.getAnimation()==52)&&(this.x-140-(playerX+cameraX)<155))
          {
            if((this.anim.getFrameIndex()>5)&&(Game.player.facingRight))
            {
              this.state=45;
              this.anim.setAnimation(5);
              return;
            }
          }
          if(!running)
          {
            this.state=46;
            this.anim.setAnimation(1);
          }
        }
      }
      break;
    // With coinSlotD it goes to 58 when more than 160 pixels right of the player's world x,
    // otherwise to 51. Without a flag, a finished animation sends it to 58 if value is under 30
    // and it is that far away; otherwise it picks one of three at random.
    case 54:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        boolean running=this.anim.advance(Game.tick);
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          if(this.x>playerX+cameraX+160)
          {
            this.state=58;
            this.anim.setAnimation(12);
          }
          else
          {
            this.state=51;
            this.anim.setAnimation(6);
          }
        }
        else if(!running)
        {
          if((this.value<30)&&(this.x>playerX+cameraX+160))
          {
            this.state=58;
            this.anim.setAnimation(12);
          }
          else
          {
            switch(this.rand.nextInt(3))
            {
            case 0:
              this.state=48;
              this.anim.setAnimation(2);
              break;
            case 1:
              this.state=51;
              this.anim.setAnimation(6);
              break;
            case 2:
              this.state=45;
              this.anim.setAnimation(5);
            }
          }
        }
      }
      break;
    // value is reduced once per entry, detected by the animation not yet being 14: by 5 when
    // Game.flagM is set, else by 10. When the animation ends, value under 40 sends it to 58. For
    // example, value 45 without flagM becomes 35 and leads to 58.
    case 55:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if(this.anim.getAnimation()!=14)
        {
          this.anim.setAnimation(14);
          if(Game.flagM)
          {
            this.value-=5;
          }
          else
          {
            this.value-=10;
          }
        }
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else if(!this.anim.advance(Game.tick))
        {
          if(this.value<40)
          {
            this.state=58;
            this.anim.setAnimation(12);
          }
          else
          {
            switch(this.rand.nextInt(3))
            {
            case 0:
              this.state=48;
              this.anim.setAnimation(2);
              break;
            case 1:
              this.state=51;
              this.anim.setAnimation(6);
              break;
            case 2:
              this.state=45;
              this.anim.setAnimation(5);
            }
          }
        }
      }
      break;
    // Entry takes 10 off value. Once the animation ends the object moves to 52. Coin flags are
    // checked before the entry step, so they can skip it.
    case 56:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else
        {
          if(this.anim.getAnimation()!=15)
          {
            this.anim.setAnimation(15);
            this.value-=10;
          }
          if(!this.anim.advance(Game.tick))
          {
            this.state=52;
            this.anim.setAnimation(9);
          }
        }
      }
      break;
    // Shakes on each update at frame 8. With a coin flag it keeps looping animation 8 instead of
    // leaving the state. A close attack interrupts it only outside frames 3–8.
    case 57:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        boolean running=this.anim.advance(Game.tick);
        if(this.anim.getFrameIndex()==8)
        {
          u_shake(cameraY);
        }
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          if(!running)
          {
            this.anim.setAnimation(8);
          }
        }
        else if(Game.coinSlotD)
        {
          this.state=54;
          this.anim.setAnimation(13);
        }
        else
        {
          if((Game.player.anim.getAnimation()==52)&&(this.x-140-(playerX+cameraX)<155))
          {
            if(((this.anim.getFrameIndex()>8)||(this.anim.getFrameIndex()<3))&&(Game.player.facingRight))
            {
              this.state=45;
              this.anim.setAnimation(5);
              return;
            }
          }
          if(!running)
          {
            this.state=46;
            this.anim.setAnimation(1);
          }
        }
      }
      break;
    // Retreats 20 pixels left per update until it is within 145 past the player's world x, then
    // moves to 48 or 51 at random. With the player's world x at 300, x 500 becomes 480. coinSlotD
    // alone does not affect this state.
    case 58:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320)))
      {
        this.anim.advance(Game.tick);
        if((Game.coinSlotC)||((Game.coinSlotD)&&(Game.sceneIndex==4)))
        {
          this.state=45;
          this.anim.setAnimation(5);
        }
        else if(this.x<playerX+cameraX+145)
        {
          switch(this.rand.nextInt(2))
          {
          case 0:
            this.state=48;
            this.anim.setAnimation(2);
            break;
          case 1:
            this.state=51;
            this.anim.setAnimation(6);
          }
        }
        else
        {
          this.x-=20;
        }
      }
      break;
    // Because of short-circuit evaluation, the animation advances only while inside the window.
    // When it finishes it sets Game.flagO and player status 0 on that update and on each later
    // one.
    case 59:
      if(((this.x-cameraX+this.anim.getWidth(0)>-240)&&(this.x-cameraX-this.anim.getWidth(0)<=480)&&(this.y-cameraY+this.anim.getHeight(0)>0)&&(this.y-cameraY-this.anim.getHeight(0)<=320))&&(!this.anim.advance(Game.tick)))
      {
        Game.flagO=true;
        Game.player.status=0;
      }
      break;
    // No window test. Once within 120 pixels of the screen's left edge it plays animation 8, then
    // loops animation 1. The switch to 44 does not wait for that: it happens as soon as no dialog,
    // fade or cutscene is active and Game.pendingTimer is 0.
    case 60:
      if(this.x-cameraX<120)
      {
        if((this.anim.getAnimation()!=8)&&(this.anim.getAnimation()!=1))
        {
          this.anim.setAnimation(8);
        }
        if(!this.anim.advance(Game.tick))
        {
          this.anim.setAnimation(1);
        }
      }
      if((!Game.dialogActive)&&(!Game.fading)&&(!Game.cutsceneActive)&&(Game.pendingTimer==0))
      {
        this.state=44;
        this.anim.setAnimation(0);
        Game.bossStarted=true;
        Game.player.status=1;
      }
      break;
    default:
      break;
    }
  }

  // Starts the screen shake used by the heavy attacks.
  private static void u_shake(int cameraY)
  {
    // Each call resets both counters, so repeated hits lengthen the shake. screenWidthLimit takes
    // cameraY only while it is 0, so the first value captured is kept.
    Game.shakeTimer=10;
    Game.counterA=5;
    if(Game.screenWidthLimit==0)
    {
      Game.screenWidthLimit=cameraY;
    }
  }

  // Keeps y on the ground line of every path except the current one; falls by 10 when too far from it.
  public void snapToTerrain()
  {
    // The bucket at Game.pathIndex is skipped. Lists with fewer than two waypoints have no
    // segments, and an x exactly on a waypoint matches no segment, so y is left unchanged.
    for (int i = 0;i < Game.buckets.length;i++) {
      if (i != Game.pathIndex) {
        for (int j = 0;j < Game.buckets[i].size() - 1;j++) {
          Waypoint left = (Waypoint)Game.buckets[i].elementAt(j);
          Waypoint right = (Waypoint)Game.buckets[i].elementAt(j + 1);
          if ((this.x > left.x) && (this.x < right.x))
          {
            // The ground y comes from linear interpolation with integer division. For left
            // (100,200), right (200,100) and x=150: 100+100*(-50)/(-100)=150. With y=140 the
            // distance is 10, so y snaps to 150; with y=100 the distance is 50, so y becomes 110.
            int distance = right.y + (left.y - right.y) * (this.x - right.x) / (left.x - right.x) - this.y;
            // The band is -22 inclusive to 22 exclusive. Each matching segment in each bucket
            // applies its own snap or 10-pixel drop, in bucket order.
            if ((distance < 22) && (distance >= -22)) {
              this.y = ((short)(right.y + (left.y - right.y) * (this.x - right.x) / (left.x - right.x)));
            } else {
              this.y = ((short)(this.y + 10));
            }
          }
        }
      }
    }
  }

  // Moves along the given path; at its ends the path is extended or a cutscene is triggered.
  public void followPath(int path)
  {
    // Sets y by the same interpolation as snapToTerrain, but on one chosen path and with no
    // distance limit. When x lies beyond either end of the path, one end case fires.
    for (int i = 0;i < Game.buckets[path].size() - 1;i++)
    {
      Waypoint left = (Waypoint)Game.buckets[path].elementAt(i);
      Waypoint right = (Waypoint)Game.buckets[path].elementAt(i + 1);
      if ((this.x > left.x) && (this.x < right.x))
      {
        this.y = ((short)(right.y + (left.y - right.y) * (this.x - right.x) / (left.x - right.x)));
      }
      else if ((this.anim.getAnimation() != 2) && (((
        (this.x < left.x) && (i == 0)) || (
        (this.x > right.x) && (i == Game.buckets[path].size() - 2))))) {
        // Switching to animation 2 first stops later segments in this loop from firing again. It
        // also makes render only advance the animation from then on, instead of calling this
        // method.
        this.anim.setAnimation(2);
        Game.flagT = true;
        // Path 0 pushes its last waypoint 80 pixels right and sets the label "Now". If no cutscene
        // is already waiting, it stores the first actor's body position and fixed Game values and
        // sets the player's action to 0.
        if (path == 0)
        {
          ((Waypoint)Game.buckets[path].elementAt(Game.buckets[path].size() - 1)).x += 80;
          Game.setLabel("Now");
          Actor actor = (Actor)Game.actors.elementAt(0);
          if (!Game.cutsceneWait)
          {
            Game.startX = ((short)actor.body.bounds.getX());
            Game.startY = ((short)actor.body.bounds.getY());
            Game.dirX = 2;
            Game.dirY = 0;
            Game.actionType = 4;
            Game.cutsceneWait = true;
            Game.ammoA = 0;
            Game.ammoB = 1;
            Game.ammoC = 2;
            Game.ammoD = 20;
            Game.ammoE = 10;
            Game.cameraDelay = 10;
            Game.player.action = 0;
          }
        }
        else if (path == 1)
        {
          ((Waypoint)Game.buckets[path].elementAt(Game.buckets[path].size() - 1)).x += 40;
        }
        else
        {
          ((Waypoint)Game.buckets[path].elementAt(0)).x -= 55;
          // Other paths move their first waypoint 55 left. If that puts it below 2000, it moves
          // another 100 left and a cutscene is set up with ammoB 3 and ammoC 4. For example, 2040
          // becomes 1985, then 1885. A start of 2080 becomes 2025, so Game.extendedView is set
          // instead.
          if (((Waypoint)Game.buckets[path].elementAt(0)).x < 2000) {
            ((Waypoint)Game.buckets[path].elementAt(0)).x -= 100;
            Actor actor = (Actor)Game.actors.elementAt(0);
            if (!Game.cutsceneWait)
            {
              Game.startX = ((short)actor.body.bounds.getX());
              Game.startY = ((short)actor.body.bounds.getY());
              Game.dirX = 2;
              Game.dirY = 0;
              Game.actionType = 4;
              Game.cutsceneWait = true;
              Game.ammoA = 0;
              Game.ammoB = 3;
              Game.ammoC = 4;
              Game.ammoD = 20;
              Game.ammoE = 10;
              Game.cameraDelay = 10;
              Game.player.action = 0;
            }
          }
          else
          {
            Game.extendedView = true;
          }
        }
      }
    }
  }
}
