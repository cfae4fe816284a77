/*
 * Represents one enemy or scenery object and drives it each frame. paint culls it against a 240 by
 * 320 view, draws it, and in many states also advances its animation or moves it. update runs a
 * state machine on the state byte that moves the object, picks animations and switches states from
 * the player's position, random picks and flags shared through GameScreen. The constructors choose
 * a frame, a layer or an AnimatedSprite and a starting animation from type and state, so the state
 * given must match the resources given. Positions are in world space; playerX and playerY arrive
 * in screen space, so playerX + cameraX is the player's world X.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy implements GameConstants
{
	/**
	 * Static frame drawn by the type 32 and default paint branches. Type 0 and states 8 and 9 also
	 * read its width and height for culling, so those objects need a non-null frame as well as
	 * anim.
	 */
	SpriteFrame frame;
	/**
	 * Set only by the first constructor; every other constructor stores null here.
	 */
	Hitbox layer;
	/**
	 * World coordinates. Both paint and update change them, so how far an object moves per frame
	 * depends on both calls.
	 */
	short posX;
	short posY;
	/**
	 * Selects the branch in both paint and update. update rewrites it on most transitions, and
	 * paint rewrites it for states 23 to 43 when mode 2 meets player zone 5.
	 */
	byte state;
	byte type;
	/**
	 * Its meaning depends on the state. In state 19 it is the index into GameScreen.leverPartners,
	 * with 2 treated apart. In states 31 to 37 it is a world X bound for mode 5. In states 55 to
	 * 57 it is a counter that hits reduce.
	 */
	short slot;
	/**
	 * World X that states 23 to 30 use as the centre of their turning and charging thresholds.
	 */
	short targetX;
	short anchorX;
	/**
	 * Shared by every instance. update sets or clears it in states 23 to 30, 43 and 44, and clears
	 * it in 39 and 42. paint states 22 to 30 and several others then draw even when the object
	 * fails the cull test.
	 */
	static boolean forceVisible;
	AnimatedSprite anim;
	/**
	 * Shared screen-space Y floor for the dives of states 32 and 37. It starts at the 320 vertical
	 * bound used by the culling tests. It is replaced by the player's Y minus the current sprite
	 * height when a dive starts or state 38 begins, so one object's dive changes every other
	 * object's floor.
	 */
	static int limitY = 320;
	
	/**
	 * Leaves frame and anim null, so any paint or update branch that reads either of them throws a
	 * NullPointerException for an object built this way.
	 */
	public Enemy(byte type, Hitbox layer, short posX, short posY, byte state)
	{
		this.type = type;
		this.layer = layer;
		this.posX = posX;
		this.posY = posY;
		this.state = state;
	}
	
	/**
	 * Creates an AnimatedSprite only for type 0, and for type 22 in states 8, 9, 10 and 12. Type
	 * 22 starts at animation 0 in states 8 and 9, animation 8 in state 10 and animation 2 in state
	 * 12. Any other type and state leaves anim null, so such objects must only reach paint
	 * branches that use frame.
	 */
	public Enemy(byte type, SpriteFrame frame, short posX, short posY, byte state)
	{
		this.type = type;
		this.frame = frame;
		layer = null;
		this.posX = posX;
		this.posY = posY;
		this.state = state;
		
		if (type == 0)
		{
			anim = new AnimatedSprite(frame.getSpriteSheet());
			anim.setAnimation(0);
		}
		else if (type == 22)
		{
			if (state == 8)
			{
				anim = new AnimatedSprite(frame.getSpriteSheet());
				anim.setAnimation(0);
			}
			else if (state == 10)
			{
				anim = new AnimatedSprite(frame.getSpriteSheet());
				anim.setAnimation(8);
			}
			else if (state == 12)
			{
				anim = new AnimatedSprite(frame.getSpriteSheet());
				anim.setAnimation(2);
			}
			else if (state == 9)
			{
				anim = new AnimatedSprite(frame.getSpriteSheet());
				anim.setAnimation(0);
			}
		}
	}
	
	/**
	 * Stores targetX for the state 23 to 30 machine. States 22, 23, 30, 24 and 25 pick their
	 * opening animation here. Any other state keeps whatever animation a new AnimatedSprite starts
	 * with.
	 */
	public Enemy(byte type, SpriteSheet spriteSheet, short posX, short posY, byte state, short slot, short targetX, short anchorX)
	{
		this.type = type;
		frame = null;
		anim = new AnimatedSprite(spriteSheet);
		this.posX = posX;
		this.posY = posY;
		this.state = state;
		this.slot = slot;
		this.targetX = targetX;
		this.anchorX = anchorX;
		layer = null;
		
		switch (state)
		{
			case 22:
				anim.setAnimation(4);
				break;
			case 23:
			case 30:
				anim.setAnimation(0);
				break;
			case 24:
			case 25:
				anim.setAnimation(3);
				break;
		}
	}
	
	/**
	 * Covers more states than the other sprite-sheet constructor. For states 5 and 19 it also
	 * takes a static frame from the sheet, because later code reads frame for these objects.
	 */
	public Enemy(byte type, SpriteSheet spriteSheet, short posX, short posY, byte state, short slot)
	{
		this.type = type;
		frame = null;
		anim = new AnimatedSprite(spriteSheet);
		this.posX = posX;
		this.posY = posY;
		this.state = state;
		this.slot = slot;
		layer = null;

		switch (state)
		{
			case 1:
			case 2:
				anim.setAnimation(0);
				break;
			case 5:
				// State 5 keeps sheet frame 4 as its static frame while the animation runs
				// animation 1.
				frame = spriteSheet.getFrame(4);
				anim.setAnimation(1);
				break;
			case 18:
				anim.setAnimation(0);
				break;
			case 19:
				// Lever objects keep sheet frame 0. A partner lever instead gets frame 8 when the
				// state 19 branch in paint triggers it.
				frame = spriteSheet.getFrame(0);
				anim.setAnimation(0);
				break;
			case 22:
				anim.setAnimation(4);
				break;
			case 23:
			case 30:
				anim.setAnimation(0);
				break;
			case 24:
			case 25:
				anim.setAnimation(3);
				break;
			case 31:
				anim.setAnimation(0);
				break;
			case 32:
				anim.setAnimation(1);
				break;
			case 33:
				anim.setAnimation(0);
				break;
			case 45:
				anim.setAnimation(0);
				break;
			case 47:
				anim.setAnimation(1);
				break;
			case 61:
				anim.setAnimation(0);
				break;
		}
	}
	
	/**
	 * Cull test used throughout: an object is drawn when posX - cameraX + w > 0 and posX - cameraX
	 * - w <= 240, with the same pattern against 320 vertically. With cameraX 1000, posX 990 and w
	 * 16, the first term is 6 and the second is -26, so it is drawn. Some branches widen the left
	 * bound to -240 or -320 so that off-screen objects keep animating. Many branches also advance
	 * animations or move the object here, so skipping paint for a frame pauses them.
	 */
	public void paint(Graphics g, int cameraX, int cameraY, int mapX, int mapY)
	{
		// These types return without drawing or advancing anything.
		if ((type == 123) || (type == 124) || (type == 125) || (type == 120) || (type == 121) || (type == 122))
		{
			// these types are never drawn
		}
		else if (type == 32)
		{
			// Type 32 draws its static frame at any state and never touches anim.
			if (posX - cameraX + frame.getWidth(0) > 0)
			{
				if ((posX - cameraX - frame.getWidth(0) <= 240) && (posY - cameraY + frame.getHeight(0) > 0))
				{
					if (posY - cameraY - frame.getHeight(0) <= 320) 
					{
						frame.draw(g, posX - cameraX, posY - cameraY, 0);	
					}
				}
			}
		}
		else
		{
			// Type 0 draws and advances its animation only while inside the view. It returns
			// before the state switch, so its state never matters here.
			if (type == 0)
			{
				if ((posX - cameraX + frame.getWidth(0) > 0) && (posX - cameraX - frame.getWidth(0) <= 240))
				{
					if ((posY - cameraY + frame.getHeight(0) > 0) && (posY - cameraY - frame.getHeight(0) <= 320))
					{
						anim.draw(g, posX - cameraX, posY - cameraY, 0);
						anim.advance(GameScreen.frameTime);
					}
				}
				
				return;
			}

			switch (state)
			{
	 		case 1: 
	 		case 2: 
				// In mode 1 these walkers are culled; in every other mode they are drawn without a
				// cull test. While GameScreen.phase is 0 they advance and move 5 pixels per
				// painted frame: left for state 1, right for state 2.
				if (GameScreen.mode == 1)
				{
					if (posX - cameraX + anim.getWidth(0) > 0)
					{
						if ((posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0))
						{
							if (posY - cameraY - anim.getHeight(0) <= 320)
							{
								// Snaps to the ground before drawing, so the sprite is shown at
								// the terrain height for this frame's posX.
								alignToTerrain();
								
								anim.draw(g, posX - cameraX, posY - cameraY, 0);
								if (GameScreen.phase == 0)
								{
									anim.advance(GameScreen.frameTime);
									if (state == 1) {
										posX -= 5;
									} else { // RIGHT
										posX += 5;
									}
								}
							}
						}
					}
				}
				else
				{
					alignToTerrain();
					
					anim.draw(g, posX - cameraX, posY - cameraY, 0);
					if (GameScreen.phase == 0) {
						anim.advance(GameScreen.frameTime);
						if (state == 1) { // LEFT
							posX -= 5;
						} else { // RIGHT
							posX += 5;
						}
					}
				}
				break;
			case 8: 
			{
				if ((posX - cameraX + frame.getWidth(0) > 0) && (posX - cameraX - frame.getWidth(0) <= 240))
				{
					if ((posY - cameraY + frame.getHeight(0) > 0) && (posY - cameraY - frame.getHeight(0) <= 320))
					{
						anim.draw(g, posX - cameraX, posY - cameraY, 0);
					}
				}
				// Scans GameScreen.cellsBack by reference; an equal but different object would not
				// count as found.
				boolean held = false;
				for (int i = 0; i < GameScreen.cellsBack.length; i++)
				{
					if (GameScreen.cellsBack[i] == this)
					{
						held = true;
						break;
					}
				}
				// When found in cellsBack or held, the current animation just plays. Otherwise the
				// object is forced into animation 1.
				if ((GameScreen.heldItem == this) || (held == true))
				{
					anim.advance(GameScreen.frameTime);
				}
				else
				{
					// This test runs before the switch below, so each frame gets exactly one
					// advance. An object already in animation 1 advances normally. Otherwise it
					// switches and is advanced by 450 minus the previous animation's elapsed time,
					// so a previous time of 150 gives an advance of 300.
					if (anim.getAnimation() == 1)
					{
						anim.advance(GameScreen.frameTime);
					}
					if (anim.getAnimation() != 1)
					{
						int current = anim.getTime();
						anim.setAnimation(1);
						anim.advance(450 - current);
					}
				}
				break;
			}
			case 9: 
			{
				if ((posX - cameraX + frame.getWidth(0) > 0) && (posX - cameraX - frame.getWidth(0) <= 240))
				{
					if ((posY - cameraY + frame.getHeight(0) > 0) && (posY - cameraY - frame.getHeight(0) <= 320))
					{
						anim.draw(g, posX - cameraX, posY - cameraY, 0);
					}
				}
				boolean held = false;
				for (int i = 0; i < GameScreen.cellsBack.length; i++)
				{
					if (GameScreen.cellsBack[i] == this)
					{
						held = true;
						break;
					}
				}
				if ((GameScreen.heldItem == this) || (held == true))
				{
					anim.advance(GameScreen.frameTime);
				}
				else
				{
					if (anim.getAnimation() == 1)
					{
						anim.advance(GameScreen.frameTime);
					}
					if (anim.getAnimation() != 1)
					{
						int current = anim.getTime();
						anim.setAnimation(1);
						anim.advance(450 - current);
					}
				}
				break;
			}
			// State 10 is drawn with no cull test. Its fallback is animation 9 with a base of 750,
			// following the same switch-then-advance pattern as states 8 and 9.
			case 10: 
				anim.draw(g, posX - cameraX, posY - cameraY, 0);
				boolean pass = false;
				for (int i = 0; i < GameScreen.cellsBack.length; i++)
				{
					if (GameScreen.cellsBack[i] == this)
					{
						pass = true;
						break;
					}
				}
				if ((GameScreen.heldItem != this) && (pass == false))
				{
					if (anim.getAnimation() == 9)
					{
						anim.advance(GameScreen.frameTime);
					}
					if (anim.getAnimation() != 9)
					{
						int current = anim.getTime();
						anim.setAnimation(9);
						anim.advance(750 - current);						
					}
				}
				else
				{
					anim.advance(GameScreen.frameTime);
				}
				break;
			// State 12 falls back to animation 3 with a base of 500.
			case 12: 
				anim.draw(g, posX - cameraX, posY - cameraY, 0);
				boolean pass2 = false;
				for (int i = 0; i < GameScreen.cellsBack.length; i++)
				{
					if (GameScreen.cellsBack[i] == this)
					{
						pass2 = true;
						break;
					}
				}
				if ((GameScreen.heldItem != this) && (pass2 == false))
				{
					if (anim.getAnimation() == 3)
					{
						anim.advance(GameScreen.frameTime);
					}
					if (anim.getAnimation() != 3)
					{
						int current = anim.getTime();
						anim.setAnimation(3);
						anim.advance(500 - current);
					}
				}
				else 
				{
					// While held, the first frame on which advance reports false moves
					// GameScreen.deathState from 1 to 2. Any other deathState is left unchanged.
					if ((anim.advance(GameScreen.frameTime) == false) && (GameScreen.deathState == 1))
					{
						GameScreen.deathState = 2;
					}
				}
				break;
			case 18: 
				// Left margin of -240 keeps this animating while up to a screen width off the left
				// edge.
				if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
				{
					anim.draw(g, posX - cameraX, posY - cameraY, 0);
					anim.advance(GameScreen.frameTime);
				}
				break;
			case 19: 
				anim.draw(g, posX - cameraX, posY - cameraY, 0);

				// The lever animates only while in animation 1. It waits in animation 0 until
				// something outside this method selects animation 1.
				if (anim.getAnimation() == 1)
				{
					// advance is the left operand, so it runs for every slot; slot 2 still
					// advances even though only slots 0 and 1 trigger a partner.
					if ((anim.advance(GameScreen.frameTime) == false) && (slot < 2))
					{
						anim.setAnimation(0);
						// Moves the partner at index slot into state 9 and gives it frame 8 of its
						// own sheet. The partner must have a non-null anim.
						GameScreen.leverPartners[slot].state = 9;
						GameScreen.leverPartners[slot].frame = GameScreen.leverPartners[slot].anim.getSpriteSheet().getFrame(8);
					}
					else if ((slot == 2) && (GameScreen.leverHeld == false))
					{
						anim.setAnimation(0);
					}
				}
				break;
			case 20: 
				break;
			case 22: 
				// Draws and walks 5 pixels left per painted frame while visible or while
				// forceVisible is set, so it keeps moving even off-screen.
				if (((posX - cameraX + anim.getWidth(0) > 0) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320)) || (forceVisible == true))
				{
					anim.draw(g, posX - cameraX, posY - cameraY, 0);
					anim.advance(GameScreen.frameTime);
					posX -= 5;
				}
				break;
			case 23: 
			case 24: 
			case 26: 
			case 28: 
			case 39: 
			case 40: 
			case 43: 
				// Mode 1 draws and advances with no cull test. Modes 2, 4 and 5 cull with a -320
				// left margin and advance only in phase 0. Any other mode draws nothing for these
				// states.
				switch (GameScreen.mode)
				{
				case 1:
					anim.draw(g, posX - cameraX, posY - cameraY, 0);
					anim.advance(GameScreen.frameTime);
					break;
				case 2:
				case 4:
				case 5:
					if (((posX - cameraX + anim.getWidth(0) > -320) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320)) || (forceVisible == true))
					{
						anim.draw(g, posX - cameraX, posY - cameraY, 0);
						if (GameScreen.phase == 0) {
							anim.advance(GameScreen.frameTime);
						}
					}
					break;
				}
				// In mode 2, reaching player zone 5 sends these objects to state 39, and update
				// then plays its knock-away.
				if (GameScreen.mode == 2)
				{
					if ((GameScreen.player.zone == 5) && (state != 39) && (state != 42))
					{
						state = 39;
					}
				}
				break;
			case 25: 
			case 27: 
			case 29: 
			case 30: 
			case 41: 
			case 42: 
			case 44: 
				// Passes 2 rather than 0 as the last draw argument, as states 35 to 37 and 61 also
				// do.
				if (((posX - cameraX + anim.getWidth(0) > -320) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320)) || (forceVisible == true))
				{
					anim.draw(g, posX - cameraX, posY - cameraY, 2);
					anim.advance(GameScreen.frameTime);
				}
				break;
			case 31: 
			case 32: 
			case 33: 
			case 34: 
				switch (GameScreen.mode)
				{
				case 1:
					// Mode 1 flyers move here rather than in update. They drift 5 pixels left
					// while their animation index is below 6, and state 33 also climbs 5 pixels
					// once its screen X reaches 170.
					if (((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320)))
					{
						anim.draw(g, posX - cameraX, posY - cameraY, 0);
						
						if (anim.getAnimation() < 6) {
							posX -= 5;
						}
						if (state == 33) {
							if (posX - cameraX >= 170) {
								posY -= 5;
							}
						}
						// While animation 1 is playing, each advance that reports true drops the
						// object 7 pixels. When animation 1 reports false, the object returns to
						// animation 0.
						if (anim.advance(GameScreen.frameTime) == true)
						{
							if (anim.getAnimation() == 1)
							{
								posY += 7;
							}
						}
						else
						{
							if (anim.getAnimation() == 1)
							{
								anim.setAnimation(0);
							}
						}
					}
					break;
				case 2:
				case 4: 
				case 5:
					if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
					{
						anim.draw(g, posX - cameraX, posY - cameraY, 0);
						if (GameScreen.phase == 0) {
							if (anim.advance(GameScreen.frameTime) == false)
							{
								// Re-selects the current animation whenever advance reports false,
								// instead of switching to a different one.
								anim.setAnimation(anim.getAnimation());
							}
						}
					}
				}
				
				break;
			case 35: 
			case 36: 
			case 37: 
				if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
				{
					anim.draw(g, posX - cameraX, posY - cameraY, 2);
					if (GameScreen.phase == 0) {
						if (anim.advance(GameScreen.frameTime) == false)
						{
							anim.setAnimation(anim.getAnimation());
						}
					}
				}
				// In mode 2 with player zone 5, states 35 to 37 change to 38, which update turns
				// into a knock-away.
				if (GameScreen.mode == 2)
				{
					if ((GameScreen.player.zone == 5) && (state != 38))
					{
						state = 38;
					}
				}
				break;
			case 38: 
				if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
				{
					anim.draw(g, posX - cameraX, posY - cameraY, 0);
					anim.advance(GameScreen.frameTime);
				}
				break;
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
			case 60: 
				// The boss states are only drawn here. update advances their animations, so
				// drawing and timing are split between the two methods.
				if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
				{
					anim.draw(g, posX - cameraX, posY - cameraY, 0);
				}
				break;
			// Also draw-only. update advances state 61 while its screen X is below 170.
			case 61: 
				if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
				{
					anim.draw(g, posX - cameraX, posY - cameraY, 2);
				}
				break;
			default: 
				// All remaining states draw the static frame with the tight cull, so they need a
				// non-null frame.
				if ((posX - cameraX + frame.getWidth(0) > 0) && (posX - cameraX - frame.getWidth(0) <= 240))
				{
					if ((posY - cameraY + frame.getHeight(0) > 0) && (posY - cameraY - frame.getHeight(0) <= 320))
					{
						frame.draw(g, posX - cameraX, posY - cameraY, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Draws nothing and returns right after any state change, so each call makes at most one
	 * transition. Many states act only inside a cull box whose right edge is 290, or 480 for the
	 * boss states, wider than paint's 240, so objects just off the right edge still react. States
	 * 40, 41 and 61 skip the box entirely.
	 */
	public void update(int cameraX, int cameraY, int playerX, int playerY)
	{
		switch (state)
		{
	 	case 1: 
	 	case 2:
			break;
		case 20: 
			break;
		case 22: 
			break;
		case 23: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				// Forces drawing while the player's world X is within 240 pixels to the right of
				// the object, or anywhere to its left.
				if (playerX + cameraX < posX + 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				
				// Creeps left 3 per update. When the player is left of targetX + 120, a player
				// more than 320 left of targetX switches to state 28. A screen X within 140 pixels
				// right of the player also switches to 28. Otherwise the retreat test below may
				// switch to state 30. With targetX 2000, a player at world X 2100 passes the first
				// test, since 2100 < 2120, but not the second, since 2100 is not below 1680.
				posX -= 3;
				if (playerX + cameraX < targetX + 120)
				{
					if (playerX + cameraX < targetX - 320)
					{
						state = 28;
						anim.setAnimation(1);
						return;
					}
					if ((posX - cameraX < playerX + 140) && (posX - cameraX > playerX))
					{
						state = 28;
						anim.setAnimation(1);
						return;
					}
					// With centerThreshold 60, the right-hand side is playerX - 30. Once the
					// object's right edge is more than 30 pixels left of the player and the player
					// is still left of targetX + 240, it turns to walk right.
					if ((posX - cameraX + anim.getWidth(0) < 150 + playerX - (240 - GameScreen.centerThreshold)) && (playerX + cameraX < targetX + 240))
					{
						state = 30;
						anim.setAnimation(0);
						return;
					}							
				}
				else if (posX - cameraX > playerX)
				{
					state = 24;
					anim.setAnimation(3);
					return;
				}
			}
			break;
		case 24: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX < posX + 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				
				// Rushes left 15 per update. After the object's right edge passes left of the
				// player, an idle player in player state 0 is turned to face left.
				posX -= 15;
				if (posX - cameraX + anim.getWidth(0) < playerX)
				{
					if (GameScreen.player.state == 0)
					{
						GameScreen.player.facingRight = false;
					}
				}
				// A player more than 120 left of targetX ends the rush in state 28. Otherwise the
				// same left-of-player test as in state 23 makes it turn right in state 30, with a
				// tighter targetX + 120 limit.
				if (playerX + cameraX < targetX - 120)
				{
					state = 28;
					anim.setAnimation(1);
					return;
				}
				if ((posX - cameraX + anim.getWidth(0) < 150 + playerX - (240 - GameScreen.centerThreshold)) && (playerX + cameraX < targetX + 120))
				{
					state = 30;
					anim.setAnimation(0);
					return;
				}
			}
			break;
		case 25: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX > posX - 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				
				// Mirror of state 24, moving right 15 per update. An idle player turns to face
				// right once the object's right edge is more than 50 pixels past the player.
				posX += 15;
				if (posX - cameraX + anim.getWidth(0) > playerX + 50)
				{
					if (GameScreen.player.state == 0)
					{
						GameScreen.player.facingRight = true;
					}
				}
				if (playerX + cameraX > targetX + 120)
				{
					state = 29;
					anim.setAnimation(1);
					return;
				}
				// Mirror of the state 23 retreat test. Using the centerThreshold example of 60,
				// the object turns back once its left edge is more than 30 pixels right of the
				// player.
				if ((posX - cameraX - anim.getWidth(0) > playerX + (240 - GameScreen.centerThreshold) - 150) && (playerX + cameraX > targetX - 240))
				{
					state = 23;
					anim.setAnimation(0);
					return;
				}
			}
			break;
		case 26: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX < posX + 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				posX -= 15;
				if (playerX + cameraX < targetX - 120)
				{
					state = 28;
					anim.setAnimation(1);
					return;
				}
				// States 26 and 27 dash 15 pixels per update while their animation loops. When
				// getRemainingLoops reaches 0 they fall into the plain rush of state 24 or 25.
				if (anim.getRemainingLoops() == 0)
				{
					state = 24;
					anim.setAnimation(3);
					return;
				}
			}
			break;
		case 27: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX > posX - 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				posX += 15;
				if (playerX + cameraX > targetX + 120)
				{
					state = 29;
					anim.setAnimation(1);
					return;
				}
				if (anim.getRemainingLoops() == 0)
				{
					state = 25;
					anim.setAnimation(3);
					return;
				}
			}
			break;
		case 28: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX > targetX - 120)
				{
					// A random value is drawn on every update, even while loops remain, but it is
					// used only when getRemainingLoops is 0. Values 0 to 2 go to state 24 with
					// animation 3, and 3 to 5 go to state 26 with animation 5. Any other value
					// leaves the state unchanged.
					int choice = nextInt(6);
					if (anim.getRemainingLoops() == 0) {
						switch (choice)
						{
						case 0: 
						case 1: 
						case 2: 
							state = 24;
							anim.setAnimation(3);
							break;
						case 3: 
						case 4: 
						case 5: 
							state = 26;
							anim.setAnimation(5);
						}
					}
				}
				else if (anim.getRemainingLoops() == 0)
				{
					anim.setAnimation(0);
					state = 30;
				}
			}
			break;
		case 29: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 240) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX < targetX + 120)
				{
					// Mirror of state 28. Values 0 to 2 go to state 25 and 3 to 5 go to state 27;
					// with the player far right of targetX, the object walks left in state 23
					// instead.
					int choice = nextInt(6);
					if (anim.getRemainingLoops() == 0) {
						switch (choice)
						{
						case 0: 
						case 1: 
						case 2: 
							state = 25;
							anim.setAnimation(3);
							break;
						case 3: 
						case 4: 
						case 5: 
							state = 27;
							anim.setAnimation(5);
						}
					}
				}
				else if (anim.getRemainingLoops() == 0)
				{
					state = 23;
					anim.setAnimation(0);
				}
			}
			break;
		case 30: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX > posX - 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				// Mirror of state 23, creeping right 3 per update, with a charge window of 140
				// pixels left of the player on screen.
				posX += 3;
				if (playerX + cameraX > targetX - 120)
				{
					if (playerX + cameraX > targetX + 320)
					{
						state = 29;
						anim.setAnimation(1);
						return;
					}
					if ((posX - cameraX > playerX - 140) && (posX - cameraX < playerX))
					{
						state = 29;
						anim.setAnimation(1);
						return;
					}
					if ((posX - cameraX - anim.getWidth(0) > playerX + (240 - GameScreen.centerThreshold) - 150) && (playerX + cameraX > targetX - 240))
					{
						state = 23;
						anim.setAnimation(0);
						return;	
					}
				}
				else if (posX - cameraX < playerX)
				{
					state = 25;
					anim.setAnimation(3);
					return;
				}
			}
			break;
		case 31: 
			// Flyer states use a taller cull box, from -320 to 640 vertically, so they keep acting
			// while well above or below the view.
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > -320) && (posY - cameraY - anim.getHeight(0) <= 640))
			{
				// Flies left 6 per update. In mode 5 it turns around at slot - 385, so with slot
				// 3000 it turns right once posX drops below 2615.
				posX -= 6;
				if ((posX < slot - 385) && (GameScreen.mode == 5))
				{
					state = 36;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				if (posX - cameraX + anim.getWidth(0) < playerX)
				{
					if (GameScreen.player.state == 0)
					{
						GameScreen.player.facingRight = false;
					}
				}
				// Outside mode 5 this is the turn point: 50 pixels left of the camera.
				if (posX < cameraX - 50)
				{
					state = 36;	
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				// Passing 20 to 30 pixels left of the player's world X while posY is above 53
				// starts the climb of state 34. This test uses world posY, whereas states 34 and
				// 35 compare screen Y with 53.
				if (((posX < playerX + cameraX - 20) && (posX > playerX + cameraX - 30)) && this.posY > 53)
				{						
					state = 34;
					return;
				}
				else if (((posX < playerX + cameraX + 120 + 50) && (posX > playerX + cameraX + 120 + 40)) && posY - cameraY < limitY)
				{							
					limitY = playerY - GameScreen.player.animator.getCurrentSprite().getHeight(0);
					state = 32;
					anim.setAnimation(1);
					return;
				}
			}
			break;
		case 32: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > -320) && (posY - cameraY - anim.getHeight(0) <= 640))
			{
				if ((posX < slot - 385) && (GameScreen.mode == 5))
				{
					state = 36;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				// Descends until screen Y passes limitY, then resumes level flight in state 31.
				// When the player is in player state 3 or 4 the dive is steeper: 5 across and 15
				// down instead of 8 and 8.
				if (posY - cameraY <= limitY)
				{
					if ((GameScreen.player.state == 3) || (GameScreen.player.state == 4))
					{
						posX -= 5;
						posY += 15;
					}
					else
					{
						posX -= 8;
						posY += 8;
					}
				}
				else
				{
					state = 31;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
			}
			break;
		case 33: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0))
			{
				anim.getHeight(0);
			}
			break;
		case 34: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > -320) && (posY - cameraY - anim.getHeight(0) <= 640))
			{
				if ((posX < slot - 385) && (GameScreen.mode == 5))
				{
					state = 36;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				// Climbs 8 left and 8 up per update until screen Y drops below 53, then flies
				// level again in state 31.
				if (posY - cameraY >= 53)
				{
					posX -= 8;
					posY -= 8;
				}
				else
				{
					state = 31;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
			}
			break;
		case 35: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > -320) && (posY - cameraY - anim.getHeight(0) <= 640))
			{
				// Mirror of state 34, climbing right and returning to level flight in state 36. In
				// mode 5, crossing slot turns it back to state 31.
				if ((posX > slot) && (GameScreen.mode == 5))
				{
					state = 31;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				if (posY - cameraY >= 53)
				{
					posX += 8;
					posY -= 8;
				}
				else
				{
					state = 36;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
			}
			break;
		case 36: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > -320) && (posY - cameraY - anim.getHeight(0) <= 640))
			{
				// Flies right 6 per update. In mode 5 it turns at slot; otherwise it turns at
				// screen X 280, which is 40 past the right edge. An idle player in player state 0
				// is turned to face right once the object's right edge is past it.
				posX += 6;
				if ((posX > slot) && (GameScreen.mode == 5))
				{
					state = 31;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				if (posX - cameraX + anim.getWidth(0) > playerX)
				{
					if (GameScreen.player.state == 0)
					{
						GameScreen.player.facingRight = true;
					}
				}
				if (posX >= cameraX + 240 + 40)
				{
					state = 31;	
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				if (((posX > playerX + cameraX + 20) && (posX < playerX + cameraX + 30)) && this.posY > 53)
				{						
					state = 35;
					return;
				}
				else if (((posX > playerX + cameraX - 120 - 50) && (posX < playerX + cameraX)) && posY - cameraY < limitY)
				{							
					limitY = playerY - GameScreen.player.animator.getCurrentSprite().getHeight(0);
					state = 37;
					anim.setAnimation(1);
					return;
				}
			}
			break;
		case 37: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > -320) && (posY - cameraY - anim.getHeight(0) <= 640))
			{
				if ((posX > slot) && (GameScreen.mode == 5))
				{
					state = 31;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
				// Mirror of state 32, diving right, and returning to state 36 below limitY.
				if (posY - cameraY <= limitY)
				{
					if ((GameScreen.player.state == 3) || (GameScreen.player.state == 4))
					{
						posX += 5;
						posY += 15;
					}
					else
					{
						posX += 8;
						posY += 8;
					}
				}
				else
				{
					state = 36;
					if (anim.getAnimation() != 0)
					{
						anim.setAnimation(0);
					}
					return;
				}
			}
			break;
		case 38: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > -320) && (posY - cameraY - anim.getHeight(0) <= 640))
			{
				// The animation check makes the counter and limitY update happen only on the first
				// call in this state. After frame 6 the object flies up and right 20 pixels per
				// update.
				if (anim.getAnimation() != 6)
				{
					anim.setAnimation(6);
					GameScreen.knockedAway += 1;
					limitY = playerY - GameScreen.player.animator.getCurrentSprite().getHeight(0);
				}
				if ((anim.getFrame() > 6) && (anim.getAnimation() == 6))
				{
					posX += 20;
					posY -= 20;
				}
			}
			break;
		case 39: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				// Same one-time entry as state 38, but with animation 8. The counter is skipped in
				// mode 2 and the shared forceVisible is cleared. After frame 6 the object moves 20
				// right and 30 up per update.
				if (anim.getAnimation() != 8)
				{
					anim.setAnimation(8);
					if (GameScreen.mode != 2)
					{
						GameScreen.knockedAway += 1;	
					}
					forceVisible = false;
				}
				if ((anim.getFrame() > 6) && (anim.getAnimation() == 8))
				{
					posX += 20;
					posY -= 30;
				}
			}
			break;
		case 40: 
			// No cull test here, so states 40 and 41 run their timers even off-screen. They drift
			// 3 pixels per update and drop into state 28 or 29 once their loops run out.
			if (anim.getAnimation() != 6)
			{
				anim.setAnimation(6);
			}
			if (anim.getRemainingLoops() == 0)
			{
				state = 28;
				anim.setAnimation(1);
				return;
			}
			posX += 3;
			break;
		case 41: 
			if (anim.getAnimation() != 6)
			{
				anim.setAnimation(6);
			}
			if (anim.getRemainingLoops() == 0)
			{
				state = 29;
				anim.setAnimation(1);
				return;
			}
			posX -= 3;
			break;
		case 42: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (anim.getAnimation() != 8)
				{
					anim.setAnimation(8);
					if (GameScreen.mode != 2)
					{
						GameScreen.knockedAway += 1;	
					}
					forceVisible = false;
				}
				if ((anim.getFrame() > 6) && (anim.getAnimation() == 8))
				{
					posX += 20;
					posY -= 30;
				}
			}
			break;
		case 43: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX > posX - 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				posX += 5;
				if (anim.getAnimation() != 7)
				{
					anim.setAnimation(7);
				}
				// The loop ends only when the player's animation is not 51. Otherwise animation 7
				// is selected again, so the push continues while the player holds that animation.
				if ((anim.getRemainingLoops() == 0) && (GameScreen.player.animator.getAnimation() != 51))
				{
					state = 28;
					anim.setAnimation(1);
					return;
				}
				if (anim.getRemainingLoops() == 0)
				{
					anim.setAnimation(7);
				}
			}
			break;
		case 44: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 290) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (playerX + cameraX > posX - 240)
				{
					forceVisible = true;
				}
				else
				{
					forceVisible = false;
				}
				posX -= 5;
				if (anim.getAnimation() != 7)
				{
					anim.setAnimation(7);
				}
				if ((anim.getRemainingLoops() == 0) && (GameScreen.player.animator.getAnimation() != 51))
				{
					state = 29;
					anim.setAnimation(1);
					return;
				}
				if (anim.getRemainingLoops() == 0)
				{
					anim.setAnimation(7);
				}
			}
			break;
		case 45: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if (anim.advance(GameScreen.frameTime) == false) {
					anim.setAnimation(0);
				}
				
				posX -= 5;
				
				// Every boss state except 52 and 59 checks the same priority first:
				// GameScreen.playerDown, or bossHit with actionType 4, goes to state 46. Any other
				// bossHit goes to state 55. Only after that do position and random choices apply.
				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				
				// The distance test is posX - 140 - playerWorldX < 155, so the boss must be less
				// than 295 pixels right of a right-facing player in animation 52. nextInt(4) gives
				// 0 for state 50, 1 for state 46, and any other value for no change. There is no
				// return, so the window test below can still override the choice.
				if ((GameScreen.player.animator.getAnimation() == 52) && (posX - 140 - (playerX + cameraX) < 155) && (GameScreen.player.facingRight == true))
				{
					switch (nextInt(4))
					{
					case 0: 
						state = 50;
						anim.setAnimation(3);
						break;
					case 1: 
						state = 46;
						anim.setAnimation(5);
					}
				}
				
				// A boss 131 to 144 pixels right of the player stops walking and enters state 47.
				if ((posX > GameScreen.player.posX + 130 + cameraX) && (posX < GameScreen.player.posX + 145 + cameraX))
				{
					state = 47;
					anim.setAnimation(1);
				}
			}
			break;
		case 46: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				// Backs off right 5 per update. These decisions are made only while the player's
				// health is above 0.
				boolean temp = anim.advance(GameScreen.frameTime);
				
				posX += 5;
				
				if (GameScreen.player.health > 0)
				{
					if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
					{
						// Stays in state 46, replaying animation 5, while still near: screen X
						// below 200 when the player is down, or below 240 after a bossHit. Once
						// farther it switches to state 58.
						if (((posX - cameraX < 200) && (GameScreen.playerDown == true)) || ((posX - cameraX < 240) && (GameScreen.bossHit == true)))
						{
							if (!temp) {
								anim.setAnimation(5);
							}
							return;
						}
						state = 58;
						anim.setAnimation(8);
						return;
					}
					if (GameScreen.bossHit == true)
					{
						state = 55;
						anim.setAnimation(13);
						return;
					}
					// With no flags set, finishing the retreat animation sends the boss to state
					// 59 to close in again.
					if (temp == false)
					{
						state = 59;
						anim.setAnimation(12);
						return;
					}
				}
			}
			break;
		case 47: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				// Decisions are made only in mode 7. In other modes the boss just replays
				// animation 1 in place.
				if (GameScreen.mode == 7)
				{
					boolean temp = anim.advance(GameScreen.frameTime);
					if (temp == false) {
						anim.setAnimation(1);
					}
				
					if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
					{
						state = 46;
						anim.setAnimation(5);
						return;
					}
					if (GameScreen.bossHit == true)
					{
						state = 55;
						anim.setAnimation(13);
						return;
					}
					
					if ((GameScreen.player.animator.getAnimation() == 52) && (posX - 140 - (playerX + cameraX) < 155) && (GameScreen.player.facingRight == true))
					{
						state = 46;
						anim.setAnimation(5);
						return;
					}
					
					// Reached only when the earlier test failed, so the boss is at least 295
					// pixels away; the random pick then has no distance limit. There is no return
					// after it, so the player-animation and window tests below can still override
					// it.
					if ((GameScreen.player.animator.getAnimation() == 52) && (GameScreen.player.facingRight == true))
					{
						switch (nextInt(4))
						{
						case 0: 
							state = 50;
							anim.setAnimation(3);
							break;
						case 1: 
							state = 46;
							anim.setAnimation(5);
						}
					}
					
					if ((GameScreen.player.animator.getAnimation() == 86) && (GameScreen.player.facingRight == true))
					{
						state = 55;
						anim.setAnimation(13);
						return;
					}
					
					if ((GameScreen.player.animator.getAnimation() == 87) && (GameScreen.player.facingRight == true))
					{
						state = 46;
						anim.setAnimation(5);
						return;
					}
					
					// Outside the 130 to 145 window the boss leaves state 47: closer sends it to
					// 46, farther sends it to 45.
					if (posX < GameScreen.player.posX + 130 + cameraX)
					{
						state = 46;
						anim.setAnimation(5);
						return;
					}
					
					if (posX > GameScreen.player.posX + 145 + cameraX)
					{
						state = 45;
						anim.setAnimation(0);
						return;
					}
					
					if (temp == false)
					{
						// After the idle animation ends, nextInt(4) picks: 0 for state 46, 1 for
						// state 52, 2 for state 58 and 3 for state 49. Any other value leaves the
						// boss in state 47.
						int x = nextInt(4);
						switch (x)
						{
						case 0:
							state = 46;
							anim.setAnimation(5);
							break;
						case 1:
							if (temp == false)
							{
								state = 52; 
								anim.setAnimation(6);
							}
							break;
						case 2:
							state = 58;
							anim.setAnimation(8);
							break;
						case 3:
							state = 49;
							anim.setAnimation(2);
							break;
						}
					}
				}
				else
				{
					if (anim.advance(GameScreen.frameTime) == false)
					{
						anim.setAnimation(1);
					}
				}
			}	
			break;
		case 48: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				boolean temp = anim.advance(GameScreen.frameTime);

				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				if (temp == false)
				{
					// Values 0 to 2 go to state 53 and 3 to 5 go to state 51; any other value
					// repeats state 48.
					int x = nextInt(6);
					switch (x)
					{
					case 0:
					case 1: 
					case 2: 
						state = 53; // 3/6
						anim.setAnimation(9);
						break;
					case 3: 
					case 4: 
					case 5: 
						state = 51; // 3/6
						anim.setAnimation(4);
					}
				}
			}
			break;
		case 49: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				boolean temp = anim.advance(GameScreen.frameTime);
				
				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				
				// The dodge test applies only during the first three frames of this animation.
				// Later frames let the state finish and return to 47.
				if ((GameScreen.player.animator.getAnimation() == 52) && (posX - 140 - (playerX + cameraX) < 155) && (anim.getFrame() < 3) && (GameScreen.player.facingRight == true))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				
				if ((GameScreen.player.animator.getAnimation() == 52) && (anim.getFrame() < 3) && (GameScreen.player.facingRight == true))
				{
					switch (nextInt(4))
					{
					case 0: 
						state = 50;
						anim.setAnimation(3);
						break;
					case 1: 
						state = 46;
						anim.setAnimation(5);
					}
				}
				
				if (temp == false)
				{
					state = 47; 
					anim.setAnimation(1);
				}
			}
			break;
		case 50: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				if (anim.advance(GameScreen.frameTime) == false)
				{
					// Values 0 to 5 go to state 51 and 6 to 8 go to state 53; any other value
					// leaves state 50 in place.
					int x = nextInt(9);
					switch (x)
					{
					case 0: 
					case 1: 
					case 2: 
					case 3: 
					case 4: 
					case 5: 
						state = 51;
						anim.setAnimation(4);
						return;
					case 6: 
					case 7: 
					case 8: 
						state = 53;
						anim.setAnimation(9);
						return;
					}
				}
			}
			break;
		case 51: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				
				if ((GameScreen.player.animator.getAnimation() == 52) && (posX - 140 - (playerX + cameraX) < 155) && (GameScreen.player.facingRight == true))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				// After the animation ends, 0 goes to state 49, 1 to state 52 and 2 to state 46;
				// any other value stays in state 51.
				if (anim.advance(GameScreen.frameTime) == false)
				{
					int x = nextInt(3);
					switch (x)
					{
					case 0: 
						state = 49;
						anim.setAnimation(2);
						return;
					case 1: 
						state = 52;
						anim.setAnimation(6);
						return;
					case 2: 
						state = 46;
						anim.setAnimation(5);
					}
				}
			}
			break;
		case 52: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				boolean temp = anim.advance(GameScreen.frameTime);

				// State 52 has no playerDown or bossHit preamble. The close-range dodge applies
				// before frame 3, and the random reaction before frame 5. The random pick does not
				// return, so an animation that ends in the same update still sends the boss to 47.
				if ((GameScreen.player.animator.getAnimation() == 52) && (posX - 140 - (playerX + cameraX) < 155) && (anim.getFrame() < 3) && (GameScreen.player.facingRight == true))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if ((GameScreen.player.animator.getAnimation() == 52) && (anim.getFrame() < 5) && (GameScreen.player.facingRight == true))
				{
					switch (nextInt(4))
					{
					case 0: 
						state = 50;
						anim.setAnimation(3);
						break;
					case 1: 
						state = 46;
						anim.setAnimation(5);
					}
				}
				
				if (temp == false)
				{
					state = 47; 
					anim.setAnimation(1);
					return;
				}
			}
			break;
		case 53: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				boolean temp = anim.advance(GameScreen.frameTime);

				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				
				// Here the dodge window is late in the animation, after frame 5, instead of early.
				if ((GameScreen.player.animator.getAnimation() == 52) && (posX - 140 - (playerX + cameraX) < 155) && (anim.getFrame() > 5) && (GameScreen.player.facingRight == true))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (temp == false)
				{
					state = 47;
					anim.setAnimation(1);
				}
			}
			break;
		case 54: 
			break;
		case 55: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				boolean temp = anim.advance(GameScreen.frameTime);

				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				// In state 55 a fresh bossHit does not restart 55. A boss more than 160 pixels
				// right of the player closes in via state 59; a nearer one goes to state 52.
				if (GameScreen.bossHit == true)
				{
					if (posX > playerX + cameraX + 160)
					{
						state = 59;
						anim.setAnimation(12);
						return;
					}
					state = 52;
					anim.setAnimation(6);
					return;
				}
				if (temp == false)
				{
					// After the animation ends, a slot below 30 with the boss more than 160 pixels
					// away sends it to 59. Otherwise it picks 49, 52 or 46.
					if ((slot < 30) && (posX > playerX + cameraX + 160))
					{
						state = 59;
						anim.setAnimation(12);
						return;
					}
					int x = nextInt(3);
					switch (x)
					{
					case 0: 
						state = 49;
						anim.setAnimation(2);
						return;
					case 1: 
						state = 52;
						anim.setAnimation(6);
						return;
					case 2: 
						state = 46;
						anim.setAnimation(5);
					}
				}
			}
			break;
		case 56: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				// The reduction happens once, on entry. With slot 45, a hit while lightHit is
				// false leaves 35, and when the animation ends 35 < 40 sends the boss to state 59.
				if (anim.getAnimation() != 14)
				{
					anim.setAnimation(14);
					if (GameScreen.lightHit == true)
					{
						slot -= 5;
					}
					else
					{
						slot -= 10;
					}
				}
				
				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				if (anim.advance(GameScreen.frameTime) == false)
				{
					if (slot < 40)
					{
						state = 59;
						anim.setAnimation(12);
						return;
					}
					int x = nextInt(3);
					switch (x)
					{
					case 0: 
						state = 49;
						anim.setAnimation(2);
						return;
					case 1: 
						state = 52;
						anim.setAnimation(6);
						return;
					case 2: 
						state = 46;
						anim.setAnimation(5);
					}
				}
			}
			break;
		case 57: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				
				// The flag checks come first, so if a flag is set on the entry call the boss
				// leaves without slot being reduced.
				if (anim.getAnimation() != 15)
				{
					anim.setAnimation(15);
					slot -= 10;
				}
				
				if (anim.advance(GameScreen.frameTime) == false)
				{
					state = 53;
					anim.setAnimation(9);
					return;
				}
			}
			break;
		case 58: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				boolean temp = anim.advance(GameScreen.frameTime);

				// While the player is down or a type-4 hit is active, the boss holds state 58 and
				// replays animation 8.
				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					if (temp == false)
					{
						anim.setAnimation(8);
					}
					return;
				}
				if (GameScreen.bossHit == true)
				{
					state = 55;
					anim.setAnimation(13);
					return;
				}
				
				// The dodge is allowed only outside frames 3 to 8 of this animation.
				if ((GameScreen.player.animator.getAnimation() == 52) && (posX - 140 - (playerX + cameraX) < 155) && ((anim.getFrame() > 8) || (anim.getFrame() < 3)) && (GameScreen.player.facingRight == true))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				if (temp == false)
				{
					state = 47; 
					anim.setAnimation(1);
					return;
				}
			}
			break;
		case 59: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				anim.advance(GameScreen.frameTime);

				if ((GameScreen.playerDown == true) || ((GameScreen.bossHit == true) && (GameScreen.actionType == 4)))
				{
					state = 46;
					anim.setAnimation(5);
					return;
				}
				// Closes in 20 pixels per update until less than 120 pixels right of the player.
				// Then it picks state 49, or state 52 with an extra 5-pixel step left; any other
				// value keeps it in state 59.
				if (posX < playerX + cameraX + 120)
				{
					int x = nextInt(2);
					switch (x)
					{
					case 0: 
						state = 49;
						anim.setAnimation(2);
						return;
					case 1: 
						state = 52;
						anim.setAnimation(6);
						posX -= 5;
					}
				}
				else
				{
					posX -= 20;
				}
			}			
			break;
		case 60: 
			if ((posX - cameraX + anim.getWidth(0) > -240) && (posX - cameraX - anim.getWidth(0) <= 480) && (posY - cameraY + anim.getHeight(0) > 0) && (posY - cameraY - anim.getHeight(0) <= 320))
			{
				// When this animation reports false, the boss fight is flagged as over and the
				// player's variant is reset to 0. Both are repeated on every later update that
				// also reports false.
				if (anim.advance(GameScreen.frameTime) == false)
				{
					GameScreen.bossDefeated = true;
					GameScreen.player.variant = 0;
				}
			}
			break;
		case 61: 
			// Within 170 pixels of the left screen edge, the intro plays animation 8 once and then
			// holds animation 1, which is re-selected each time it ends.
			if (posX - cameraX < 170)
			{
				if ((anim.getAnimation() != 8) && (anim.getAnimation() != 1))
				{
					anim.setAnimation(8);	
				}

				if (anim.advance(GameScreen.frameTime) == false)
				{
					anim.setAnimation(1);
				}
			}
			
			// Checked at any position. Only when fading, scrolling, the bonus stage and blockTimer
			// are all inactive does the boss start walking in state 45, flagging the intro done
			// and setting the player variant to 1.
			if ((GameScreen.fadeOut == false) && (GameScreen.scrolling == false) && (GameScreen.bonusStage == false) && (GameScreen.blockTimer == 0))
			{
				state = 45;
				anim.setAnimation(0);
				GameScreen.introDone = true;
				GameScreen.player.variant = 1;
			}
			
			break;
		}
	}
	
	// snaps posY onto the terrain segment under posX, or lets it fall when too far away
	public void alignToTerrain()
	{
		Waypoint v1 = null;
		Waypoint v2 = null;
		
		for (int j = 0; j < GameScreen.groundLines.length; j++)
		{
			if (((j != GameScreen.excludedIndex) && (GameScreen.mode != 2)) || (((j == 1) || (j == 2) || (j == 7) || (j == GameScreen.excludedIndex)) && (GameScreen.mode == 2)))
			{
				// Pairs each waypoint with the next one; a line with fewer than two waypoints
				// contributes no segment.
				for (int k = 0; k < GameScreen.groundLines[j].size() - 1; k++)
				{
					v1 = (Waypoint) GameScreen.groundLines[j].elementAt(k);
					v2 = (Waypoint) GameScreen.groundLines[j].elementAt(k + 1);
					// The bounds are strict, so only segments with v1.x < v2.x can match, which
					// also rules out dividing by zero. A posX exactly on a waypoint's x matches no
					// segment.
					if ((posX > v1.x) && (posX < v2.x))
					{	
						// Distance from posY to the ground. For v1 (100, 200), v2 (200, 250) and
						// posX 150, the ground is 250 + (-50)(-50)/(-100) = 225, using truncating
						// integer division. posY 220 gives 5 and snaps to 225; posY 180 gives 45
						// and falls to 190.
						int finalY = v2.y + ( (v1.y - v2.y) * (posX - v2.x) / (v1.x - v2.x) ) - this.posY;
						if ((finalY < 16) && (finalY >= -16))
						{
							this.posY = (short) (v2.y + ( (v1.y - v2.y) * (posX - v2.x) / (v1.x - v2.x) ));
						}
						else
						{
							// Ground more than 16 below, or 16 or more above, is treated as out of
							// reach, and the object drops 10. Each matching segment applies its
							// own step, so overlapping lines can move it more than once per call.
							this.posY += 10;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Passes range straight to GameScreen.randomRange with a lower bound of 0. Every caller
	 * handles values from 0 to range - 1 and leaves the state unchanged for any other value.
	 */
	public static int nextInt(int range)
	{
		return GameScreen.randomRange(0, range);
	}
}
