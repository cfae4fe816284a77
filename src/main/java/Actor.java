/*
 * Represents a game object with a position, a type code and a state code, and paints and steps it
 * each frame against a camera offset. draw paints the object only when its box overlaps a 640x360
 * view, with margins that differ by state, and for some states it also advances the Animator,
 * moves the object or changes shared Game fields. update runs a per-state machine that moves the
 * object, switches states and animation sequences (sometimes at random) and writes the static
 * forced and limitY fields, which every Actor shares. followTerrain and followRoute put y onto the
 * polylines of Waypoints held in Game.groups. The state update writes is the one draw switches on
 * next, so the two methods work as a pair.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Actor implements GameConstants
{
	/**
	 * Single-image sprite used by the default draw path and by several visibility tests; the
	 * FrameSet constructors leave it null except for states 5 and 19.
	 */
	AnimSprite sprite;
	/**
	 * Only the first constructor sets this; every other constructor leaves it null.
	 */
	Hitbox track;
	short x;
	short y;
	/**
	 * Chooses the branch taken in both draw and update, and update reassigns it to move through
	 * the state machines.
	 */
	byte state;
	byte type;
	/**
	 * Meaning depends on state: the route index for state 5, the partner index for state 19, the
	 * turn-around x bound for states 30 to 36 in mode 5, and a counter that states 55 and 56
	 * spend.
	 */
	short slot;
	/**
	 * World x at the centre of the patrol range of states 22 to 29; update compares
	 * anchorX+cameraX against it.
	 */
	short pivot;
	short span;
	/**
	 * One generator per actor; it makes the random choices between the next states in update.
	 */
	Random rnd = new Random();
	/**
	 * Static, so every actor reads and writes the same flag; while true, several draw cases paint
	 * even when the visibility test fails.
	 */
	static boolean forced;
	Animator anim;
	/**
	 * Static screen-y bound for the diving states 31 and 36; update sets it again to anchorY minus
	 * the player sprite height each time a dive starts.
	 */
	static int limitY = 360;
	/**
	 * Used as a horizontal half-width around pivot in update, e.g. with pivot 1000 the range runs
	 * from 760 to 1240.
	 */
	int halfHeight = 240;

	// start Actor(byte, Hitbox, short, short, byte)
	public Actor(byte type, Hitbox track, short x, short y, byte state)
	{
		// Leaves sprite and anim null; draw returns at once for types 120 to 125 without reading
		// either.
		this.type = type;
		this.track = track;
		this.x = x;
		this.y = y;
		this.state = state;
	}
	// end Actor(byte, Hitbox, short, short, byte)
	// start Actor(byte, AnimSprite, short, short, byte)
	public Actor(byte type, AnimSprite sprite, short x, short y, byte state)
	{
		// Creates an Animator only for type 0, for type 20 in state 14 or 15, and for type 22 in
		// state 8, 9, 10 or 12; any other combination leaves anim null and relies on the sprite
		// alone, e.g. type 22 in state 10 starts on sequence 8.
		this.type = type;
		this.sprite = sprite;
		this.track = null;
		this.x = x;
		this.y = y;
		this.state = state;
		if(type==0)
		{
			this.anim = new Animator(sprite.frameSet());
			this.anim.setSequence(0);
		}
		else if(type==20&&(state==14||state==15))
		{
			this.anim = new Animator(sprite.frameSet());
			if(state==14)
			{
				this.anim.setSequence(0);
			}
			else
			{
				this.anim.setSequence(2);
			}
		}
		else if(type==22)
		{
			if(state==8)
			{
				this.anim = new Animator(sprite.frameSet());
				this.anim.setSequence(0);
			}
			else if(state==10)
			{
				this.anim = new Animator(sprite.frameSet());
				this.anim.setSequence(8);
			}
			else if(state==12)
			{
				this.anim = new Animator(sprite.frameSet());
				this.anim.setSequence(2);
			}
			else if(state==9)
			{
				this.anim = new Animator(sprite.frameSet());
				this.anim.setSequence(0);
			}
		}
	}
	// end Actor(byte, AnimSprite, short, short, byte)
	// start Actor(byte, FrameSet, short, short, byte, short, short, short)
	public Actor(byte type, FrameSet frames, short x, short y, byte state, short slot, short pivot, short span)
	{
		// Always creates an Animator; the state picks the starting sequence (21 gives 4, 23 and 24
		// give 3, 22 and 29 give 0), and any other state keeps whatever sequence a new Animator
		// starts on.
		this.type = type;
		this.sprite = null;
		this.anim = new Animator(frames);
		this.x = x;
		this.y = y;
		this.state = state;
		this.slot = slot;
		this.pivot = pivot;
		this.span = span;
		this.track = null;
		switch(state)
		{
			case 21:
				this.anim.setSequence(4);
			break;
			case 22:
				this.anim.setSequence(0);
			break;
			case 29:
				this.anim.setSequence(0);
			break;
			case 23:
				this.anim.setSequence(3);
			break;
			case 24:
				this.anim.setSequence(3);
			break;
		}
	}
	// end Actor(byte, FrameSet, short, short, byte, short, short, short)
	// start Actor(byte, FrameSet, short, short, byte, short)
	public Actor(byte type, FrameSet frames, short x, short y, byte state, short slot)
	{
		// Same as the constructor above without pivot or span, covering more states; states 5 and
		// 19 also take a fixed sprite from the frame set (frames 4 and 0).
		this.type = type;
		this.sprite = null;
		this.anim = new Animator(frames);
		this.x = x;
		this.y = y;
		this.state = state;
		this.slot = slot;
		this.track = null;
		switch(state)
		{
			case 30:
				this.anim.setSequence(0);
			break;
			case 1:
				this.anim.setSequence(0);
			break;
			case 2:
				this.anim.setSequence(0);
			break;
			case 31:
				this.anim.setSequence(1);
			break;
			case 5:
				this.sprite = frames.frame(4);
				this.anim.setSequence(1);
			break;
			case 46:
				this.anim.setSequence(1);
			break;
			case 22:
				this.anim.setSequence(0);
			break;
			case 29:
				this.anim.setSequence(0);
			break;
			case 23:
				this.anim.setSequence(3);
			break;
			case 24:
				this.anim.setSequence(3);
			break;
			case 18:
				this.anim.setSequence(0);
			break;
			case 21:
				this.anim.setSequence(4);
			break;
			case 32:
				this.anim.setSequence(0);
			break;
			case 60:
				this.anim.setSequence(0);
			break;
			case 44:
				this.anim.setSequence(0);
			break;
			case 19:
				this.sprite = frames.frame(0);
				this.anim.setSequence(0);
			break;
		}
	}
	// end Actor(byte, FrameSet, short, short, byte, short)
	
	
	

// start draw(Graphics, int, int, int, int)
public void draw(Graphics g, int cameraX, final int cameraY, int mode, int transform)
{
	// Types 120 to 125 are never painted.
	if(type==123||type==124||type==125||type==120||type==121||type==122)
	{
		return;
	}
	if(type==32)
	{
		// The visibility test treats x,y as a centre with the width and height extending to each
		// side, e.g. width 50 at screen x -40 passes because -40+50 is 10 and greater than 0.
		if(x-cameraX+sprite.width(0)>0&&x-cameraX-sprite.width(0)<=640&&y-cameraY+sprite.height(0)>0&&y-cameraY-sprite.height(0)<=360)
		{
			sprite.paint(g, x-cameraX, y-cameraY, 0);
		}
		return;
	}
	if(type==0)
	{
		// The bitmapsD[0] underlay is painted even off screen, while the animation is painted and
		// advanced only when visible.
		Game.bitmapsD[0].frame(0).paint(g, x-cameraX, y-cameraY, 0);
		if(x-cameraX+sprite.width(0)>0&&x-cameraX-sprite.width(0)<=640&&y-cameraY+sprite.height(0)>0&&y-cameraY-sprite.height(0)<=360)
		{
			anim.paint(g, x-cameraX, y-cameraY, 0);
			anim.advance(Game.frameCount);
		}
		return;
	}
	switch(state)
	{
		case 1:
		case 2:
			// Only in mode 1 does an off-screen actor skip its movement as well as its painting;
			// in other modes it keeps moving.
			if(Game.mode==1)
			{
				if(x-cameraX+anim.width(0)<=0||x-cameraX-anim.width(0)>640)
				{
					return;
				}
				if(y-cameraY+anim.height(0)<=0)
				{
					return;
				}
				if(y-cameraY-anim.height(0)>360)
				{
					return;
				}
			}
			// Puts y on the ground line before painting, so the drawn position matches the terrain
			// under x.
			followTerrain();
			anim.paint(g, x-cameraX, y-cameraY, 0);
			// A non-zero phase2 freezes both the animation and the 5-pixel step.
			if(Game.phase2!=0)
			{
				return;
			}
			anim.advance(Game.frameCount);
			if(state==1)
			{
				x -= 5;
			}
			else
			{
				x += 5;
			}
		return;
		case 5:
			// Painted with transform 2 when slot is 2; until followRoute switches the animation to
			// sequence 2 at the route end, the actor only tracks the route and the animation does
			// not advance.
			if(x-cameraX+anim.width(0)>0&&x-cameraX-anim.width(0)<=640&&y-cameraY+anim.height(0)>0&&y-cameraY-anim.height(0)<=360)
			{
				anim.paint(g, x-cameraX, y-cameraY, slot!=2?0:2);
				if(anim.sequence()!=2)
				{
					followRoute(slot);
				}
				else
				{
					anim.advance(Game.frameCount);
				}
			}
		return;
		case 8:
		break;
		case 9:
		break;
		case 10:
		{
			anim.paint(g, x-cameraX, y-cameraY, 0);
			// whether this actor is one of the held actors
			int held = 0;
			for(int i = 0; i<Game.heldActors.length; i++)
			{
				if(Game.heldActors[i]==this)
				{
					held = 1;
					break;
				}
			}
			// When neither selected nor held, it switches to sequence 9 and skips ahead by 750
			// minus the time already spent, e.g. 200 elapsed gives an advance of 550.
			if(Game.selectedActor!=this&&held==0)
			{
				if(anim.sequence()==9)
				{
					anim.advance(Game.frameCount);
				}
				if(anim.sequence()!=9)
				{
					int elapsed = anim.elapsed();
					anim.setSequence(9);
					anim.advance(750-elapsed);
					return;
				}
				return;
			}
			anim.advance(Game.frameCount);
			return;
		}
		case 12:
		{
			// Same pattern as state 10, using sequence 3 and a 500 budget.
			anim.paint(g, x-cameraX, y-cameraY, 0);
			int held = 0;
			for(int i = 0; i<Game.heldActors.length; i++)
			{
				if(Game.heldActors[i]==this)
				{
					held = 1;
					break;
				}
			}
			if(Game.selectedActor!=this&&held==0)
			{
				if(anim.sequence()==3)
				{
					anim.advance(Game.frameCount);
				}
				if(anim.sequence()!=3)
				{
					int elapsed = anim.elapsed();
					anim.setSequence(3);
					anim.advance(500-elapsed);
					return;
				}
				return;
			}
			// Selected or held: when the animation reports it has ended while releaseState is 1,
			// releaseState moves to 2.
			if(!anim.advance(Game.frameCount)&&Game.releaseState==1)
			{
				Game.releaseState = 2;
				return;
			}
			return;
		}
		case 14:
		case 15:
		{
			// Paints the underlay for this state (bitmapsD[2] frame 0 for 14, frame 1 for 15)
			// whenever the sprite box is visible.
			if(x-cameraX+sprite.width(0)>0&&x-cameraX-sprite.width(0)<=640&&y-cameraY+sprite.height(0)>0&&y-cameraY-sprite.height(0)<=360)
			{
				if(state==14)
				{
					Game.bitmapsD[2].frame(0).paint(g, x-cameraX, y-cameraY, 0);
				}
				else
				{
					Game.bitmapsD[2].frame(1).paint(g, x-cameraX, y-cameraY, 0);
				}
			}
			// Only the actor stored in Game.swingingActor animates; it drives the player's pose
			// from its sequence and frame.
			if(Game.swingingActor==this)
			{
				anim.paint(g, x-cameraX, y-cameraY, 0);
				if(Game.phase2==0)
				{
					// Player pose 25 forces sequence 6.
					if(Game.player.pose==25&&anim.sequence()!=6)
					{
						anim.setSequence(6);
					}
					boolean running = anim.advance(Game.frameCount);
					// On the last frame of sequence 0, 2 or 4 the player pose becomes 22; past the
					// first frame of sequence 1, 3 or 5 it becomes 21.
					if(anim.frameIndex()==anim.sequenceLength()-1&&(anim.sequence()==2||anim.sequence()==4||anim.sequence()==0))
					{
						Game.player.pose = 22;
					}
					if(anim.frameIndex()>0&&(anim.sequence()==3||anim.sequence()==5||anim.sequence()==1))
					{
						Game.player.pose = 21;
					}
					// When the sequence ends, sequences 0, 2 and 4 hold pose 22; any other
					// sequence resets the pose to 0 and clears swingingActor.
					if(!running)
					{
						if(anim.sequence()!=2&&anim.sequence()!=4&&anim.sequence()!=0)
						{
							Game.player.pose = 0;
							Game.swingingActor = null;
							return;
						}
						Game.player.pose = 22;
						return;
					}
				}
				return;
			}
			if(x-cameraX+sprite.width(0)>0&&x-cameraX-sprite.width(0)<=640&&y-cameraY+sprite.height(0)>0&&y-cameraY-sprite.height(0)<=360)
			{
				sprite.paint(g, x-cameraX, y-cameraY, 0);
			}
			return;
		}
		case 18:
			// The left margin is -640 here, so an actor up to a screen width past the left edge is
			// still painted.
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
			{
				return;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				return;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				return;
			}
			anim.paint(g, x-cameraX, y-cameraY, 0);
			anim.advance(Game.frameCount);
		return;
		case 19:
			anim.paint(g, x-cameraX, y-cameraY, 0);
			// Because && binds tighter than ||, the test is sequence 1 and either (the animation
			// has ended and slot is 0 or 1) or (slot is 2 and partnerLocked is false); advance
			// runs only while the sequence is 1.
			if(anim.sequence()==1&&(!anim.advance(Game.frameCount)&&slot<2||slot==2&&!Game.partnerLocked))
			{
				// For slot 0 or 1 the matching partner goes to state 9 with frame 8 of its set as
				// its sprite.
				if(slot<2)
				{
					anim.setSequence(0);
					Game.partners[slot].state = 9;
					Game.partners[slot].sprite = Game.partners[slot].anim.frameSet().frame(8);
					return;
				}
				anim.setSequence(0);
				return;
			}
		return;
		case 21:
			// Moves 5 left only on frames where it is painted, so motion stops while it is off
			// screen unless forced is set.
			if(x-cameraX+anim.width(0)>0&&x-cameraX-anim.width(0)<=640&&y-cameraY+anim.height(0)>0&&y-cameraY-anim.height(0)<=360||forced)
			{
				anim.paint(g, x-cameraX, y-cameraY, 0);
				anim.advance(Game.frameCount);
				x -= 5;
			}
		return;
		case 22:
		case 23:
		case 25:
		case 38:
		case 39:
		case 42:
		case 27:
			// Left-moving patrol states: mode 1 paints with no test, and modes 2, 4 and 5 use a
			// -360 left margin or forced.
			switch(Game.mode)
			{
				case 1:
					anim.paint(g, x-cameraX, y-cameraY, 0);
					anim.advance(Game.frameCount);
				break;
				case 2:
				case 4:
				case 5:
					if(x-cameraX+anim.width(0)>-360&&x-cameraX-anim.width(0)<=640&&y-cameraY+anim.height(0)>0&&y-cameraY-anim.height(0)<=360||forced)
					{
						anim.paint(g, x-cameraX, y-cameraY, 0);
						if(Game.phase2==0)
						{
							anim.advance(Game.frameCount);
						}
					}
				break;
			}
			// In mode 2, player action 5 or 6 moves the actor to state 38 unless it is already in
			// 38 or 41.
			if(Game.mode==2&&(Game.player.action==5||Game.player.action==6)&&state!=38&&state!=41)
			{
				state = 38;
			}
		return;
		case 24:
		case 26:
		case 28:
		case 29:
		case 40:
		case 41:
		case 43:
			// Right-moving counterpart of the group above: it passes 2 as the last paint argument
			// and advances even when phase2 is set.
			if(x-cameraX+anim.width(0)>-360&&x-cameraX-anim.width(0)<=640&&y-cameraY+anim.height(0)>0&&y-cameraY-anim.height(0)<=360||forced)
			{
				anim.paint(g, x-cameraX, y-cameraY, 2);
				anim.advance(Game.frameCount);
			}
			if(Game.mode==2&&(Game.player.action==5||Game.player.action==6)&&state!=38&&state!=41)
			{
				state = 38;
			}
		return;
		case 20:
			return;
		case 30:
		case 31:
		case 32:
		case 33:
			// Mode 1: x steps left 5 while the sequence is below 6, and state 32 also climbs 5
			// once its screen x reaches 170.
			switch(Game.mode)
			{
				case 1:
					if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
					{
						return;
					}
					if(y-cameraY+anim.height(0)<=0)
					{
						return;
					}
					if(y-cameraY-anim.height(0)>360)
					{
						return;
					}
					anim.paint(g, x-cameraX, y-cameraY, 0);
					if(anim.sequence()<6)
					{
						x -= 5;
					}
					if(state==32)
					{
						if(x-cameraX>=170)
						{
							y -= 5;
						}
					}
					// When sequence 1 ends it returns to 0; while sequence 1 runs, y drops 7 per
					// frame.
					if(!anim.advance(Game.frameCount))
					{
						if(anim.sequence()==1)
						{
							anim.setSequence(0);
						}
						return;
					}
					if(anim.sequence()==1)
					{
						y += 7;
					}
				break;
				case 2:
				case 4:
				case 5:
					if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
					{
						return;
					}
					if(y-cameraY+anim.height(0)<=0)
					{
						return;
					}
					if(y-cameraY-anim.height(0)>360)
					{
						return;
					}
					anim.paint(g, x-cameraX, y-cameraY, 0);
					if(Game.phase2!=0)
					{
						return;
					}
					// Modes 2, 4 and 5: setting the current sequence again restarts it when it
					// ends, so it loops.
					if(anim.advance(Game.frameCount))
					{
						return;
					}
					anim.setSequence(anim.sequence());
				break;
			}
		return;
		case 34:
		case 35:
		case 36:
			if(x-cameraX+anim.width(0)>-640&&x-cameraX-anim.width(0)<=640&&y-cameraY+anim.height(0)>0&&y-cameraY-anim.height(0)<=360)
			{
				anim.paint(g, x-cameraX, y-cameraY, 2);
				if(Game.phase2==0&&!anim.advance(Game.frameCount))
				{
					anim.setSequence(anim.sequence());
				}
			}
			// Mode 2 with player action 5 moves these states to 37.
			if(Game.mode==2&&Game.player.action==5&&state!=37)
			{
				state = 37;
			}
		return;
		case 37:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
			{
				return;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				return;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				return;
			}
			anim.paint(g, x-cameraX, y-cameraY, 0);
			anim.advance(Game.frameCount);
		return;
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
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
			{
				return;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				return;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				return;
			}
			// States 44 to 59 are only painted here; update advances their animations.
			anim.paint(g, x-cameraX, y-cameraY, 0);
		return;
		case 60:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
			{
				return;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				return;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				return;
			}
			anim.paint(g, x-cameraX, y-cameraY, 2);
		return;
		default:
			// Default path: the clip test and paint use the sprite, not anim.
			if(x-cameraX+sprite.width(0)<=0||x-cameraX-sprite.width(0)>640)
			{
				return;
			}
			if(y-cameraY+sprite.height(0)<=0)
			{
				return;
			}
			if(y-cameraY-sprite.height(0)>360)
			{
				return;
			}
			// In modes 0, 3 and 6 an underlay from bitmapsD is painted first, picked by which
			// Game.sprites set the sprite belongs to and indexed by the sprite's frame number.
			if(Game.mode==0||Game.mode==3||Game.mode==6)
			{
				if(sprite.frameSet()==Game.sprites[0])
				{
					Game.bitmapsD[1].frame(sprite.frameNumber()).paint(g, x-cameraX, y-cameraY, 0);
				}
				else if(sprite.frameSet()==Game.sprites[4])
				{
					Game.bitmapsD[5].frame(sprite.frameNumber()).paint(g, x-cameraX, y-cameraY, 0);
				}
				else if(sprite.frameSet()==Game.sprites[2])
				{
					Game.bitmapsD[3].frame(sprite.frameNumber()).paint(g, x-cameraX, y-cameraY, 0);
				}
			}
			sprite.paint(g, x-cameraX, y-cameraY, 0);
		return;
	}
	// states 8 and 9
	if(x-cameraX+sprite.width(0)>0&&x-cameraX-sprite.width(0)<=640&&y-cameraY+sprite.height(0)>0&&y-cameraY-sprite.height(0)<=360)
	{
		anim.paint(g, x-cameraX, y-cameraY, 0);
	}
	// Selected or held actors keep animating; others switch to sequence 1 and skip ahead by 750
	// minus the time already spent, as in state 10.
	int held = 0;
	for(int i = 0; i<Game.heldActors.length; i++)
	{
		if(Game.heldActors[i]==this)
		{
			held = 1;
			break;
		}
	}
	if(Game.selectedActor==this||held!=0)
	{
		anim.advance(Game.frameCount);
		return;
	}
	if(anim.sequence()==1)
	{
		anim.advance(Game.frameCount);
	}
	if(anim.sequence()!=1)
	{
		int elapsed = anim.elapsed();
		anim.setSequence(1);
		anim.advance(750-elapsed);
	}
}
// end draw(Graphics, int, int, int, int)
// start update(int, int, int, int)
public void update(int cameraX, int cameraY, int anchorX, int anchorY)
{
	// Each case first returns when the actor is outside its margin, so off-screen actors do
	// nothing; anchorX and anchorY are screen coordinates, and adding cameraX gives world x.
	switch(state)
	{
		case 22:
			// Right margin 690 lets an actor 50 pixels past the right edge keep patrolling.
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// forced becomes true while x is left of the next waypoint's x plus 60; since forced
			// is static, the actor updated last decides it.
			if(Game.waypoints!=null)
			{
				if(x<Game.waypoints[Game.pathIndex2+1][0]+60)
				{
					forced = true;
				}
				else
				{
					forced = false;
				}
			}
			// Walks left 3 per tick.
			x -= 3;
			// With pivot 1000 and halfHeight 240, an anchor world x below 1240 enters this branch,
			// and one below 880 (1000-120) turns the actor with state 27.
			if(anchorX+cameraX<pivot+halfHeight)
			{
				if(anchorX+cameraX<pivot-halfHeight/2)
				{
					state = 27;
					anim.setSequence(1);
					break;
				}
				// Also turns when the actor is within 140 pixels (halfHeight/2+20) to the right of
				// the anchor.
				if(x-cameraX<anchorX+(halfHeight/2+20)&&x-cameraX>anchorX)
				{
					state = 27;
					anim.setSequence(1);
					break;
				}
				// Switches to walking right (29) once the actor's right edge falls below
				// 150+anchorX-(halfHeight-centerX) while the anchor is inside the range.
				if(x-cameraX+anim.width(0)>=150+anchorX-(halfHeight-Game.centerX)||anchorX+cameraX>=pivot+halfHeight)
				{
					break;
				}
				state = 29;
				anim.setSequence(0);
				break;
			}
			// Anchor past the right end of the range: once the actor is right of the anchor, it
			// dashes left (23).
			if(x-cameraX<=anchorX)
			{
				break;
			}
			state = 23;
			anim.setSequence(3);
		break;
		case 27:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// Anchor right of the range start: when the turn animation runs out, 23 or 25 are
			// chosen evenly (0 to 2 versus 3 to 5); otherwise it walks right (29).
			if(anchorX+cameraX>pivot-halfHeight)
			{
				int choice = rnd.nextInt(6);
				// A random value is drawn every tick, even while still waiting for the animation
				// to end.
				if(anim.framesLeft()!=0)
				{
					break;
				}
				switch(choice)
				{
					case 0:
					case 1:
					case 2:
						state = 23;
						anim.setSequence(3);
					break;
					case 3:
					case 4:
					case 5:
						state = 25;
						anim.setSequence(5);
					break;
				}
				break;
			}
			if(anim.framesLeft()!=0)
			{
				break;
			}
			anim.setSequence(0);
			state = 29;
		break;
		case 29:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.waypoints!=null)
			{
				if(x<Game.waypoints[Game.pathIndex2+1][0]+60)
				{
					forced = true;
				}
				else
				{
					forced = false;
				}
			}
			// Mirror of state 22: walks right 3.
			x += 3;
			// Turns (28) when the anchor is past the right end of the range or the actor is within
			// 140 pixels to its left; otherwise switches to walking left (22) once past the chase
			// threshold.
			if(anchorX+cameraX>pivot-halfHeight)
			{
				if(anchorX+cameraX>pivot+halfHeight)
				{
					state = 28;
					anim.setSequence(1);
					break;
				}
				if(x-cameraX>anchorX-(halfHeight/2+20)&&x-cameraX<anchorX)
				{
					state = 28;
					anim.setSequence(1);
					break;
				}
				if(x-cameraX-anim.width(0)>anchorX+(halfHeight-Game.centerX)-150&&anchorX+cameraX>pivot-halfHeight)
				{
					state = 22;
					anim.setSequence(0);
					break;
				}
				break;
			}
			// Anchor left of the range: once the actor is left of the anchor it dashes right (24).
			if(x-cameraX>=anchorX)
			{
				break;
			}
			state = 24;
			anim.setSequence(3);
		break;
		case 23:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.waypoints!=null)
			{
				if(x<Game.waypoints[Game.pathIndex2+1][0]+60)
				{
					forced = true;
				}
				else
				{
					forced = false;
				}
			}
			// Dashes left 15 per tick.
			x -= 15;
			// When the actor passes fully left of the anchor and the player pose is 0, the player
			// turns to face left.
			if(x-cameraX+anim.width(0)<anchorX&&Game.player.pose==0)
			{
				Game.player.facingRight = false;
			}
			// Anchor more than 360 left of pivot: turn with state 27.
			if(anchorX+cameraX<pivot-360)
			{
				state = 27;
				anim.setSequence(1);
				break;
			}
			// Otherwise drops back to walking right (29) under the same threshold test as state
			// 22.
			if(x-cameraX+anim.width(0)>=150+anchorX-(halfHeight-Game.centerX)||anchorX+cameraX>=pivot+halfHeight)
			{
				break;
			}
			state = 29;
			anim.setSequence(0);
		break;
		case 25:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.waypoints!=null)
			{
				if(x<Game.waypoints[Game.pathIndex2+1][0]+60)
				{
					forced = true;
				}
				else
				{
					forced = false;
				}
			}
			// Dash with its own animation: moves 15 left until the animation ends, then continues
			// as plain dash 23.
			x -= 15;
			if(anchorX+cameraX<pivot-360)
			{
				state = 27;
				anim.setSequence(1);
				break;
			}
			if(anim.framesLeft()!=0)
			{
				break;
			}
			state = 23;
			anim.setSequence(3);
		break;
		case 28:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>640)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// Mirror of state 27: 24 or 26 evenly once the animation ends, otherwise walking left
			// (22).
			if(anchorX+cameraX<pivot+halfHeight)
			{
				int choice = rnd.nextInt(6);
				if(anim.framesLeft()!=0)
				{
					break;
				}
				switch(choice)
				{
					case 0:
					case 1:
					case 2:
						state = 24;
						anim.setSequence(3);
					break;
					case 3:
					case 4:
					case 5:
						state = 26;
						anim.setSequence(5);
					break;
				}
				break;
			}
			if(anim.framesLeft()!=0)
			{
				break;
			}
			state = 22;
			anim.setSequence(0);
		break;
		case 24:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.waypoints!=null)
			{
				if(x<Game.waypoints[Game.pathIndex2+1][0]+60)
				{
					forced = true;
				}
				else
				{
					forced = false;
				}
			}
			// Mirror of state 23: dashes right 15 and turns the player to face right once past
			// anchorX+50.
			x += 15;
			if(x-cameraX+anim.width(0)>anchorX+50&&Game.player.pose==0)
			{
				Game.player.facingRight = true;
			}
			if(anchorX+cameraX>pivot+360)
			{
				state = 28;
				anim.setSequence(1);
				break;
			}
			if(x-cameraX-anim.width(0)<=anchorX+(halfHeight-Game.centerX)-150||anchorX+cameraX<=pivot-halfHeight)
			{
				break;
			}
			state = 22;
			anim.setSequence(0);
		break;
		case 26:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.waypoints!=null)
			{
				if(x<Game.waypoints[Game.pathIndex2+1][0]+60)
				{
					forced = true;
				}
				else
				{
					forced = false;
				}
			}
			// Mirror of state 25: moves 15 right, then continues as 24.
			x += 15;
			if(anchorX+cameraX>pivot+360)
			{
				state = 28;
				anim.setSequence(1);
				break;
			}
			if(anim.framesLeft()!=0)
			{
				break;
			}
			state = 24;
			anim.setSequence(3);
		break;
		case 30:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=-360)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>720)
			{
				break;
			}
			// States 30 to 36 form a second patrol: 30 flies left 8 per tick, and in mode 5 slot
			// is the right bound with the left bound 385 below it, e.g. slot 1000 turns right
			// below 615 and left above 1000.
			x -= 8;
			if(x<slot-385&&Game.mode==5)
			{
				state = 35;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			if(x-cameraX+anim.width(0)<anchorX&&Game.player.pose==0)
			{
				Game.player.facingRight = false;
			}
			// More than 50 pixels past the left edge also turns it right.
			if(x<cameraX-50)
			{
				state = 35;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			// When 20 to 30 pixels left of the anchor and y is above 60, it rises with state 33.
			if(x<anchorX+cameraX-20&&x>anchorX+cameraX-30&&y>60)
			{
				state = 33;
				break;
			}
			// Starts a dive (31) only for x strictly between anchor world x + 360 and + 370, e.g.
			// anchor at 500 gives x 861 to 869.
			if(x>=anchorX+cameraX+320+50||x<=anchorX+cameraX+320+40)
			{
				break;
			}
			if(y-cameraY>=limitY)
			{
				break;
			}
			// The dive floor is taken from the player's current sprite height when the dive
			// starts.
			limitY = anchorY-Game.player.animator.sprite().height(0);
			state = 31;
			anim.setSequence(1);
		break;
		case 31:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=-360)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>720)
			{
				break;
			}
			if(x<slot-385&&Game.mode==5)
			{
				state = 35;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			// Descends while at or above limitY: 5 left and 15 down when the player pose is 3 or
			// 4, otherwise 8 and 8; once below, it returns to 30.
			if(y-cameraY<=limitY)
			{
				if(Game.player.pose==3||Game.player.pose==4)
				{
					x -= 5;
					y += 15;
				}
				else
				{
					x -= 8;
					y += 8;
				}
				break;
			}
			state = 30;
			if(anim.sequence()==0)
			{
				break;
			}
			anim.setSequence(0);
		break;
		case 32:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			anim.height(0);
		break;
		case 33:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=-360)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>720)
			{
				break;
			}
			if(x<slot-385&&Game.mode==5)
			{
				state = 35;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			// Climbs up and left 8 per tick until its screen y is below 60, then returns to 30.
			if(y-cameraY>=60)
			{
				x -= 8;
				y -= 8;
				break;
			}
			state = 30;
			if(anim.sequence()==0)
			{
				break;
			}
			anim.setSequence(0);
		break;
		case 35:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=-360)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>720)
			{
				break;
			}
			// Mirror of state 30: flies right 8 per tick and turns left once x passes slot in mode
			// 5.
			x += 8;
			if(x>slot&&Game.mode==5)
			{
				state = 30;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			if(x-cameraX+anim.width(0)>anchorX&&Game.player.pose==0)
			{
				Game.player.facingRight = true;
			}
			// More than 40 pixels past the right edge turns it left.
			if(x>=cameraX+640+40)
			{
				state = 30;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			// Rises (34) when 20 to 30 pixels right of the anchor.
			if(x>anchorX+cameraX+20&&x<anchorX+cameraX+30&&y>60)
			{
				state = 34;
				break;
			}
			// Unlike 30, the dive trigger here is any x in the 370 pixels left of the anchor.
			if(x<=anchorX+cameraX-320-50||x>=anchorX+cameraX)
			{
				break;
			}
			if(y-cameraY>=limitY)
			{
				break;
			}
			limitY = anchorY-Game.player.animator.sprite().height(0);
			state = 36;
			anim.setSequence(1);
		break;
		case 36:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=-360)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>720)
			{
				break;
			}
			if(x>slot&&Game.mode==5)
			{
				state = 30;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			// Mirror of the 31 dive, moving right.
			if(y-cameraY<=limitY)
			{
				if(Game.player.pose==3||Game.player.pose==4)
				{
					x += 5;
					y += 15;
				}
				else
				{
					x += 8;
					y += 8;
				}
				break;
			}
			state = 35;
			if(anim.sequence()==0)
			{
				break;
			}
			anim.setSequence(0);
		break;
		case 34:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=-360)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>720)
			{
				break;
			}
			if(x>slot&&Game.mode==5)
			{
				state = 30;
				if(anim.sequence()==0)
				{
					break;
				}
				anim.setSequence(0);
				break;
			}
			// Mirror of state 33, climbing up and right.
			if(y-cameraY>=60)
			{
				x += 8;
				y -= 8;
				break;
			}
			state = 35;
			if(anim.sequence()==0)
			{
				break;
			}
			anim.setSequence(0);
		break;
		case 37:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=-360)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>720)
			{
				break;
			}
			// First tick in this state: the sequence check makes the multiPath increment and
			// limitY capture happen once.
			if(anim.sequence()!=6)
			{
				anim.setSequence(6);
				Game.multiPath++;
				limitY = anchorY-Game.player.animator.sprite().height(0);
			}
			// After frame 6 it flies off 20 right and 20 up per tick.
			if(anim.frameIndex()<=6||anim.sequence()!=6)
			{
				break;
			}
			x += 20;
			y -= 20;
		break;
		case 38:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// Like 37 but sequence 8 and it also clears forced; after frame 6 it moves 20 right
			// and 30 up per tick.
			if(anim.sequence()!=8)
			{
				anim.setSequence(8);
				Game.multiPath++;
				forced = false;
			}
			if(anim.frameIndex()<=6||anim.sequence()!=8)
			{
				break;
			}
			x += 20;
			y -= 30;
		break;
		case 39:
			// No visibility test here: it drifts 3 right while sequence 6 plays, then turns with
			// 27.
			if(anim.sequence()!=6)
			{
				anim.setSequence(6);
			}
			if(anim.framesLeft()!=0)
			{
				x += 3;
				break;
			}
			state = 27;
			anim.setSequence(1);
		break;
		case 40:
			if(anim.sequence()!=6)
			{
				anim.setSequence(6);
			}
			if(anim.framesLeft()!=0)
			{
				x -= 3;
				break;
			}
			state = 28;
			anim.setSequence(1);
		break;
		case 41:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(anim.sequence()!=8)
			{
				anim.setSequence(8);
				Game.multiPath++;
				forced = false;
			}
			if(anim.frameIndex()<=6||anim.sequence()!=8)
			{
				break;
			}
			x += 20;
			y -= 30;
		break;
		case 42:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// forced holds while the actor's screen x is below 320.
			if(x-cameraX<320)
			{
				forced = true;
			}
			else
			{
				forced = false;
			}
			x += 5;
			if(anim.sequence()!=7)
			{
				anim.setSequence(7);
			}
			// Sequence 7 loops while the player's animator is on sequence 51; when it ends
			// otherwise, the actor turns with 27.
			if(anim.framesLeft()==0&&Game.player.animator.sequence()!=51)
			{
				state = 27;
				anim.setSequence(1);
				break;
			}
			if(anim.framesLeft()!=0)
			{
				break;
			}
			anim.setSequence(7);
		break;
		case 43:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>690)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(x-cameraX<320)
			{
				forced = true;
			}
			else
			{
				forced = false;
			}
			x -= 5;
			if(anim.sequence()!=7)
			{
				anim.setSequence(7);
			}
			if(anim.framesLeft()==0&&Game.player.animator.sequence()!=51)
			{
				state = 28;
				anim.setSequence(1);
				break;
			}
			if(anim.framesLeft()!=0)
			{
				break;
			}
			anim.setSequence(7);
		break;
		case 44:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// States 44 to 60 form a third machine: 44 loops sequence 0 and walks left 5.
			if(!anim.advance(Game.frameCount))
			{
				anim.setSequence(0);
			}
			x -= 5;
			// Precedence makes this leftCoinSeen or (rightCoinSeen and animBase 4); either sends
			// the actor back (45), and rightCoinSeen alone goes to 54.
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			// Player sequence 52 facing right within 155 of x-140: 1 in 4 for 49, 1 in 4 for 45,
			// else no change; the window check below can still override the choice in the same
			// tick.
			if(Game.player.animator.sequence()==52&&x-140-(anchorX+cameraX)<155&&Game.player.facingRight)
			{
				switch(rnd.nextInt(4))
				{
					case 0:
						state = 49;
						anim.setSequence(3);
					break;
					case 1:
						state = 45;
						anim.setSequence(5);
					break;
				}
			}
			// Within the open window anchor+130 to anchor+145 it stops and enters state 46.
			if(x<=Game.player.anchorX+130+cameraX||x>=Game.player.anchorX+145+cameraX)
			{
				break;
			}
			state = 46;
			anim.setSequence(1);
		break;
		case 45:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// finished is declared here and reused by later cases in the same switch, each of
			// which assigns it before reading it.
			boolean finished = anim.advance(Game.frameCount);
			x += 5;
			// Retreats right 5 and stays in 45 while the player's stunTimer is 0 or less.
			if(Game.player.stunTimer<=0)
			{
				break;
			}
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				// With a coin flag set, sequence 5 repeats until the screen x reaches 600 (left
				// coin) or 640 (right coin), then the actor goes to 57.
				if(x-cameraX<600&&Game.leftCoinSeen||x-cameraX<640&&Game.rightCoinSeen)
				{
					if(finished)
					{
						break;
					}
					anim.setSequence(5);
					break;
				}
				state = 57;
				anim.setSequence(8);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			// No coin flag: when the retreat animation ends it goes to 58.
			if(finished)
			{
				break;
			}
			state = 58;
			anim.setSequence(12);
		break;
		case 46:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// Outside mode 7 it only loops sequence 1; the decision chain below runs only in mode
			// 7.
			if(Game.mode!=7)
			{
				if(!anim.advance(Game.frameCount))
				{
					anim.setSequence(1);
				}
			}
			else
			{
				finished = anim.advance(Game.frameCount);
				if(!finished)
				{
					anim.setSequence(1);
				}
				// Checks run in priority order: coin flags, player sequence 52 nearby or random,
				// player sequences 86 and 87, then leaving the 130 to 145 window.
				if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
				{
					state = 45;
					anim.setSequence(5);
					break;
				}
				if(Game.rightCoinSeen)
				{
					state = 54;
					anim.setSequence(13);
					break;
				}
				if(Game.player.animator.sequence()==52&&x-140-(anchorX+cameraX)<155&&Game.player.facingRight)
				{
					state = 45;
					anim.setSequence(5);
					break;
				}
				if(Game.player.animator.sequence()==52&&Game.player.facingRight)
				{
					switch(rnd.nextInt(4))
					{
						case 0:
							state = 49;
							anim.setSequence(3);
						break;
						case 1:
							state = 45;
							anim.setSequence(5);
						break;
					}
				}
				if(Game.player.animator.sequence()==86&&Game.player.facingRight)
				{
					state = 54;
					anim.setSequence(13);
					break;
				}
				if(Game.player.animator.sequence()==87&&Game.player.facingRight)
				{
					state = 45;
					anim.setSequence(5);
					break;
				}
				if(x<Game.player.anchorX+130+cameraX)
				{
					state = 45;
					anim.setSequence(5);
					break;
				}
				if(x>Game.player.anchorX+145+cameraX)
				{
					state = 44;
					anim.setSequence(0);
					break;
				}
				if(finished)
				{
					break;
				}
				// When the animation ends, 45, 51, 57 and 48 each come with chance 1 in 4.
				switch(rnd.nextInt(4))
				{
					case 0:
						state = 45;
						anim.setSequence(5);
					break;
					case 1:
						state = 51;
						anim.setSequence(6);
					break;
					case 2:
						state = 57;
						anim.setSequence(8);
					break;
					case 3:
						state = 48;
						anim.setSequence(2);
					break;
				}
			}
		break;
		case 47:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			finished = anim.advance(Game.frameCount);
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			if(finished)
			{
				break;
			}
			// When it ends, 52 or 50 are equally likely.
			switch(rnd.nextInt(6))
			{
				case 0:
				case 1:
				case 2:
					state = 52;
					anim.setSequence(9);
				break;
				case 3:
				case 4:
				case 5:
					state = 50;
					anim.setSequence(4);
				break;
			}
		break;
		case 48:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			finished = anim.advance(Game.frameCount);
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			// Reacts to player sequence 52 only during its first 3 frames; when the animation ends
			// it returns to 46.
			if(Game.player.animator.sequence()==52&&x-140-(anchorX+cameraX)<155&&anim.frameIndex()<3&&Game.player.facingRight)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.player.animator.sequence()==52&&anim.frameIndex()<3&&Game.player.facingRight)
			{
				switch(rnd.nextInt(4))
				{
					case 0:
						state = 49;
						anim.setSequence(3);
					break;
					case 1:
						state = 45;
						anim.setSequence(5);
					break;
				}
			}
			if(finished)
			{
				break;
			}
			state = 46;
			anim.setSequence(1);
		break;
		case 49:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			finished = anim.advance(Game.frameCount);
			if(finished)
			{
				break;
			}
			// Six of nine values give 50 and three give 52.
			switch(rnd.nextInt(9))
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					state = 50;
					anim.setSequence(4);
				break;
				case 6:
				case 7:
				case 8:
					state = 52;
					anim.setSequence(9);
				break;
			}
		break;
		case 50:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			if(Game.player.animator.sequence()==52&&x-140-(anchorX+cameraX)<155&&Game.player.facingRight)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			finished = anim.advance(Game.frameCount);
			if(finished)
			{
				break;
			}
			// When it ends, 48, 51 and 45 each come with chance 1 in 3.
			switch(rnd.nextInt(3))
			{
				case 0:
					state = 48;
					anim.setSequence(2);
				break;
				case 1:
					state = 51;
					anim.setSequence(6);
				break;
				case 2:
					state = 45;
					anim.setSequence(5);
				break;
			}
		break;
		case 51:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			finished = anim.advance(Game.frameCount);
			// No coin checks here; player sequence 52 forces 45 when near and before frame 3, and
			// gives the random 49 or 45 before frame 5.
			if(Game.player.animator.sequence()==52&&x-140-(anchorX+cameraX)<155&&anim.frameIndex()<3&&Game.player.facingRight)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.player.animator.sequence()==52&&anim.frameIndex()<5&&Game.player.facingRight)
			{
				switch(rnd.nextInt(4))
				{
					case 0:
						state = 49;
						anim.setSequence(3);
					break;
					case 1:
						state = 45;
						anim.setSequence(5);
					break;
				}
			}
			if(finished)
			{
				break;
			}
			state = 46;
			anim.setSequence(1);
		break;
		case 52:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			finished = anim.advance(Game.frameCount);
			// Every tick on frame 4 sets the shake again and keeps the first captured shakeBaseY.
			if(anim.frameIndex()==4)
			{
				Game.shakeCount = 10;
				Game.shakeAmount = 5;
				if(Game.shakeBaseY==0)
				{
					Game.shakeBaseY = cameraY;
				}
			}
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			if(Game.player.animator.sequence()==52&&x-140-(anchorX+cameraX)<155&&anim.frameIndex()>5&&Game.player.facingRight)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(finished)
			{
				break;
			}
			state = 46;
			anim.setSequence(1);
		break;
		case 54:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			finished = anim.advance(Game.frameCount);
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				// With the right coin seen, it goes to 58 when more than 160 right of the anchor,
				// otherwise to 51.
				if(x>anchorX+cameraX+160)
				{
					state = 58;
					anim.setSequence(12);
				}
				else
				{
					state = 51;
					anim.setSequence(6);
				}
				break;
			}
			if(finished)
			{
				break;
			}
			// When it ends with slot 30 or more, or when near the anchor, it picks 48, 51 or 45
			// evenly; otherwise 58.
			if(slot>=30||x<=anchorX+cameraX+160)
			{
				switch(rnd.nextInt(3))
				{
					case 0:
						state = 48;
						anim.setSequence(2);
					break;
					case 1:
						state = 51;
						anim.setSequence(6);
					break;
					case 2:
						state = 45;
						anim.setSequence(5);
					break;
				}
			}
			else
			{
				state = 58;
				anim.setSequence(12);
			}
		break;
		case 55:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// Entering sequence 14 spends slot once (5 when slowed, else 10), e.g. 45 becomes 35,
			// so the next end goes to 58 because 35 is below 40.
			if(anim.sequence()!=14)
			{
				anim.setSequence(14);
				if(Game.slowed)
				{
					slot -= 5;
				}
				else
				{
					slot -= 10;
				}
			}
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			finished = anim.advance(Game.frameCount);
			if(finished)
			{
				break;
			}
			if(slot>=40)
			{
				switch(rnd.nextInt(3))
				{
					case 0:
						state = 48;
						anim.setSequence(2);
					break;
					case 1:
						state = 51;
						anim.setSequence(6);
					break;
					case 2:
						state = 45;
						anim.setSequence(5);
					break;
				}
			}
			else
			{
				state = 58;
				anim.setSequence(12);
			}
		break;
		case 56:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			// Entering sequence 15 spends 10 of slot; when it ends the actor goes to 52.
			if(anim.sequence()!=15)
			{
				anim.setSequence(15);
				slot -= 10;
			}
			finished = anim.advance(Game.frameCount);
			if(finished)
			{
				break;
			}
			state = 52;
			anim.setSequence(9);
		break;
		case 57:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			finished = anim.advance(Game.frameCount);
			// Frame 8 sets the same shake as frame 4 of state 52.
			if(anim.frameIndex()==8)
			{
				Game.shakeCount = 10;
				Game.shakeAmount = 5;
				if(Game.shakeBaseY==0)
				{
					Game.shakeBaseY = cameraY;
				}
			}
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				if(finished)
				{
					break;
				}
				anim.setSequence(8);
				break;
			}
			if(Game.rightCoinSeen)
			{
				state = 54;
				anim.setSequence(13);
				break;
			}
			if(Game.player.animator.sequence()==52&&x-140-(anchorX+cameraX)<155&&(anim.frameIndex()>8||anim.frameIndex()<3)&&Game.player.facingRight)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			if(finished)
			{
				break;
			}
			state = 46;
			anim.setSequence(1);
		break;
		case 58:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			anim.advance(Game.frameCount);
			if(Game.leftCoinSeen||Game.rightCoinSeen&&Game.animBase==4)
			{
				state = 45;
				anim.setSequence(5);
				break;
			}
			// Walks left 20 per tick until within 145 of the anchor, then picks 48 or 51 evenly.
			if(x<anchorX+cameraX+145)
			{
				switch(rnd.nextInt(2))
				{
					case 0:
						state = 48;
						anim.setSequence(2);
					break;
					case 1:
						state = 51;
						anim.setSequence(6);
					break;
				}
				break;
			}
			x -= 20;
		break;
		case 59:
			if(x-cameraX+anim.width(0)<=-640||x-cameraX-anim.width(0)>1280)
			{
				break;
			}
			if(y-cameraY+anim.height(0)<=0)
			{
				break;
			}
			if(y-cameraY-anim.height(0)>360)
			{
				break;
			}
			// Once the animation reports it has ended, it requests a launch and clears the
			// player's cameraLock.
			if(anim.advance(Game.frameCount))
			{
				break;
			}
			Game.launchRequested = true;
			Game.player.cameraLock = 0;
		break;
		case 60:
			// Left of screen x 540 it plays sequence 8, then loops sequence 1.
			if(x-cameraX<540)
			{
				if(anim.sequence()!=8&&anim.sequence()!=1)
				{
					anim.setSequence(8);
				}
				finished = anim.advance(Game.frameCount);
				if(!finished)
				{
					anim.setSequence(1);
				}
			}
			// The switch to 44 happens regardless of x, once autoScroll, bossActive and paused2
			// are all false and gameState is 0.
			if(Game.autoScroll||Game.bossActive||Game.paused2||Game.gameState!=0)
			{
				break;
			}
			state = 44;
			anim.setSequence(0);
			Game.flashing = true;
			Game.player.cameraLock = 1;
		break;
	}
}
// end update(int, int, int, int)
// start followTerrain()
public void followTerrain()
{
	// Scans each segment of every group except Game.pathIndex; several segments can match in turn,
	// and each later one sees the y left by the earlier one.
	Waypoint wp = null;
	Waypoint wp2 = null;
	for(int i = 0; i<Game.groups.length; i++)
	{
		if(i!=Game.pathIndex)
		{
			for(int j = 0; j<Game.groups[i].size()-1; j++)
			{
				wp = (Waypoint) Game.groups[i].elementAt(j);
				wp2 = (Waypoint) Game.groups[i].elementAt(j+1);
				// The strict test skips x exactly on a waypoint x, and it guarantees that wp.x
				// differs from wp2.x in the division.
				if(x>wp.x&&x<wp2.x)
				{
					// Integer interpolation, e.g. wp (100,200), wp2 (200,300), x 150 gives
					// 300+(-100)(-50)/(-100) = 250.
					int diff = wp2.y+(wp.y-wp2.y)*(x-wp2.x)/(wp.x-wp2.x)-y;
					// Within -22 to 21 of the line, y snaps onto it; e.g. y 240 gives diff 10 and
					// becomes 250.
					if(diff<22&&diff>=-22)
					{
						y = (short)(wp2.y+(wp.y-wp2.y)*(x-wp2.x)/(wp.x-wp2.x));
					}
					else
					{
						// Farther off, y grows by 10 per call, e.g. from 200 to 210.
						y += 10;
					}
				}
			}
		}
	}
}
// end followTerrain()
// start followRoute(int)
public void followRoute(int route)
{
	// Puts y on route Game.groups[route] with no tolerance, and handles reaching either end of it.
	Waypoint wp = null;
	Waypoint wp2 = null;
	for(int i = 0; i<Game.groups[route].size()-1; i++)
	{
		wp = (Waypoint) Game.groups[route].elementAt(i);
		wp2 = (Waypoint) Game.groups[route].elementAt(i+1);
		if(x>wp.x&&x<wp2.x)
		{
			y = (short)(wp2.y+(wp.y-wp2.y)*(x-wp2.x)/(wp.x-wp2.x));
		}
		else
		{
			if(anim.sequence()!=2)
			{
				// Fires only while the sequence is not 2, and only when x is before the first
				// waypoint or after the last one.
				if(x<wp.x&&i==0||x>wp2.x&&i==Game.groups[route].size()-2)
				{
					anim.setSequence(2);
					Game.active = true;
					// Route 0 moves its last waypoint 80 right, route 1 moves its last waypoint 40
					// right, and other routes move their first waypoint 55 left.
					if(route!=0)
					{
						if(route!=1)
						{
							((Waypoint) Game.groups[route].elementAt(0)).x -= 55;
							// Below 2000 the first waypoint moves another 100 left and the camera
							// effect starts, e.g. 2050 goes to 1995 and then 1895; otherwise
							// Game.changed is set.
							if(((Waypoint) Game.groups[route].elementAt(0)).x<2000)
							{
								((Waypoint) Game.groups[route].elementAt(0)).x -= 100;
								PatrolAgent chaser = (PatrolAgent) Game.actors.elementAt(0);
								// Skipped while Game.busy is set, so a running effect is not
								// restarted; the start point comes from the camera of the
								// PatrolAgent at index 0 of Game.actors.
								if(!Game.busy)
								{
									Game.startX2 = (short) chaser.game.camera.centerX();
									Game.startY2 = (short) chaser.game.camera.centerY();
									Game.dirX = 2;
									Game.dirY = 0;
									Game.countdown2 = 4;
									Game.busy = true;
									Game.currentIndex2 = 0;
									Game.effectMin = 3;
									Game.effectMax = 4;
									Game.effectDuration = 20;
									Game.effectInterval = 10;
									Game.timer2 = 10;
									Game.player.pose = 0;
								}
							}
							else
							{
								Game.changed = true;
							}
						}
						else
						{
							((Waypoint) Game.groups[route].elementAt(Game.groups[route].size()-1)).x += 40;
						}
					}
					else
					{
						((Waypoint) Game.groups[route].elementAt(Game.groups[route].size()-1)).x += 80;
						// Same camera effect as other routes, but with effect range 1 to 2 instead
						// of 3 to 4.
						Game.onMessage("Now");
						PatrolAgent chaser = (PatrolAgent) Game.actors.elementAt(0);
						if(!Game.busy)
						{
							Game.startX2 = (short) chaser.game.camera.centerX();
							Game.startY2 = (short) chaser.game.camera.centerY();
							Game.dirX = 2;
							Game.dirY = 0;
							Game.countdown2 = 4;
							Game.busy = true;
							Game.currentIndex2 = 0;
							Game.effectMin = 1;
							Game.effectMax = 2;
							Game.effectDuration = 20;
							Game.effectInterval = 10;
							Game.timer2 = 10;
							Game.player.pose = 0;
						}
					}
				}
			}
		}
	}
}
// end followRoute(int)
	
}
