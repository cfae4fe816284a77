/*
 * Holds the player's position, facing, state code and animated sprite, and steps them once per
 * tick. The constructor picks a spawn point and sprite resources from GameScreen.mode. Each update
 * first advances the animation, then applies the rules for the current mode. Those rules move posY
 * along a step table, map the state code to an animation, and chain to the next animation when
 * advance returns false. They also set speed from the animation in force. Update and paint share
 * static fields with GameScreen, such as deathState, actionTimer, scrolling and selectedItem.
 */
import javax.microedition.lcdui.Graphics;

public class Player implements GameConstants {

    /**
     * Drawing origin passed to the animator in paint. Update shifts it during jumps, falls and
     * some animation hand-offs.
     */
    public int posX;
    public int posY;
    /**
     * Chooses the draw transform in paint (0 or 2). It also sets the direction of the posX shifts
     * and which of two state codes update picks.
     */
    public boolean facingRight;
    /**
     * State code that update maps to animations; for example, in mode 0 states 1 to 2 select
     * animation 1, and states 3 to 4 select animation 2.
     */
    public byte state;
    /**
     * Update sets this to -1 when the death sequence ends and after animation 89 finishes.
     */
    public byte zone;
    /**
     * Selects between two parallel animation sets. In mode 1 zero means the first set; in the
     * later modes zero means idle animation 25 rather than the item-based idle.
     */
    public byte variant;
    /**
     * Set to 100 for every mode the constructor handles; any other mode leaves it 0.
     */
    public byte health;
    public byte extra;
    /**
     * Index into JUMP_STEPS or RIDE_FALL_STEPS, clamped to the table's range before each read and
     * increased once per tick while a moving animation plays.
     */
    public byte stepIndex;
    public SpriteSheet sheet;
    public AnimatedSprite animator;
    public GameScreen game;
    /**
     * Recomputed on every update from the animation in force; mode 1 starts it from
     * game.rideSpeed.
     */
    int speed;

    /**
     * Modes 0, 3 and 6 read x, y and facing from SPAWN_POINTS[mode][stage], where a third entry of
     * 1 means facing right. The other handled modes use fixed coordinates. Any mode not listed
     * returns with all fields left at their defaults, sheet and animator included.
     */
    public Player(GameScreen game) {
        this.game = game;
        switch (GameScreen.mode) {
            case 0:
                this.posX = SPAWN_POINTS[GameScreen.mode][GameScreen.stage][0];
                this.posY = SPAWN_POINTS[GameScreen.mode][GameScreen.stage][1];
                this.facingRight = SPAWN_POINTS[GameScreen.mode][GameScreen.stage][2] == 1;
                this.health = 100;
                this.state = 0;
                // The tile set is attached to the sheet before the sheet is handed to the
                // AnimatedSprite.
                this.sheet = ResourceLoader.loadSheet(1029);
                this.sheet.setTiles(ResourceLoader.loadTileSet(1038));
                this.animator = new AnimatedSprite(this.sheet);
                this.animator.setAnimation(1);
                return;
            case 1:
                this.posX = 40;
                this.posY = 285;
                this.health = 100;
                // Mode 1 alone starts in state 4 with stepIndex 5 and animation 8, and uses a
                // different sheet and tile set.
                this.state = 4;
                this.facingRight = true;
                this.stepIndex = 5;
                this.sheet = ResourceLoader.loadSheet(1024);
                this.sheet.setTiles(ResourceLoader.loadTileSet(1033));
                this.animator = new AnimatedSprite(this.sheet);
                this.animator.setAnimation(8);
                this.variant = 0;
                return;
            case 2:
                this.posX = 40;
                this.posY = 214;
                this.health = 100;
                this.state = 0;
                this.facingRight = true;
                this.sheet = ResourceLoader.loadSheet(1029);
                this.sheet.setTiles(ResourceLoader.loadTileSet(1038));
                this.animator = new AnimatedSprite(this.sheet);
                this.animator.setAnimation(1);
                return;
            case 4:
            case 5:
                this.posX = 40;
                this.posY = 250;
                this.health = 100;
                this.state = 0;
                this.facingRight = true;
                this.sheet = ResourceLoader.loadSheet(1029);
                this.sheet.setTiles(ResourceLoader.loadTileSet(1038));
                this.animator = new AnimatedSprite(this.sheet);
                this.animator.setAnimation(1);
                return;
            case 6:
            case 3:
                this.posX = SPAWN_POINTS[GameScreen.mode][GameScreen.stage][0];
                this.posY = SPAWN_POINTS[GameScreen.mode][GameScreen.stage][1];
                this.facingRight = SPAWN_POINTS[GameScreen.mode][GameScreen.stage][2] == 1;
                this.health = 100;
                this.state = 0;
                this.sheet = ResourceLoader.loadSheet(1029);
                this.sheet.setTiles(ResourceLoader.loadTileSet(1038));
                this.animator = new AnimatedSprite(this.sheet);
                this.animator.setAnimation(1);
                return;
            case 7:
                this.posX = 100;
                this.posY = 250;
                this.health = 100;
                this.state = 0;
                this.facingRight = true;
                this.sheet = ResourceLoader.loadSheet(1029);
                this.sheet.setTiles(ResourceLoader.loadTileSet(1038));
                this.animator = new AnimatedSprite(this.sheet);
                this.animator.setAnimation(1);
                return;
            default:
                return;
        }
    }

    /**
     * Advances the animation, then applies the per-mode rules. The advance result, moved, is the
     * signal for each finished check: a check fires only when it is false.
     */
    public void update(int delta) {
        boolean moved;
        // The four animations that push posY upward through JUMP_STEPS advance by a fixed 40
        // instead of delta, so their frame pace does not depend on the tick length.
        if (this.animator.getAnimation() != 6 && this.animator.getAnimation() != 11 && this.animator.getAnimation() != 36 && this.animator.getAnimation() != 31) {
            moved = this.animator.advance(delta);
        } else {
            moved = this.animator.advance(40);
        }
        switch (GameScreen.mode) {
            case 0:
                // Animations 8 and 13 move the player down by JUMP_STEPS[stepIndex]. The index is
                // clamped so that a run longer than the table keeps repeating the last step; with
                // a table of 6 entries, an index of 6 becomes 5.
                if (this.animator.getAnimation() == 8 || this.animator.getAnimation() == 13) {
                    if (this.stepIndex < 0) {
                        this.stepIndex = (byte) 0;
                    }
                    if (this.stepIndex == JUMP_STEPS.length) {
                        this.stepIndex = (byte) (JUMP_STEPS.length - 1);
                    }
                    this.posY += JUMP_STEPS[this.stepIndex];
                    this.speed += 5;
                    this.stepIndex = (byte) (this.stepIndex + 1);
                }
                // Upward counterpart of the step above, used by animations 6 and 11.
                if (this.animator.getAnimation() == 6 || this.animator.getAnimation() == 11) {
                    if (this.stepIndex < 0) {
                        this.stepIndex = (byte) 0;
                    }
                    if (this.stepIndex == JUMP_STEPS.length) {
                        this.stepIndex = (byte) (JUMP_STEPS.length - 1);
                    }
                    this.posY -= JUMP_STEPS[this.stepIndex];
                    this.speed += 5;
                    this.stepIndex = (byte) (this.stepIndex + 1);
                }
                // Map the state code to its animation, restarting it only when it is not already
                // playing.
                if (this.state == 0 && this.animator.getAnimation() != 0) {
                    this.animator.setAnimation(0);
                }
                if (this.state == 13 && this.animator.getAnimation() != 4) {
                    this.animator.setAnimation(4);
                }
                if (this.state > 0 && this.state <= 2 && this.animator.getAnimation() != 1) {
                    this.animator.setAnimation(1);
                }
                // When the walk animation ends while the screen is scrolling, it restarts.
                // Otherwise it switches to animation 2, and state goes from 1 or 2 to 3 or 4,
                // which the rule for states 3 to 4 keeps on animation 2.
                if (this.animator.getAnimation() == 1 && !moved) {
                    if (GameScreen.scrolling) {
                        this.animator.setAnimation(1);
                    } else {
                        this.animator.setAnimation(2);
                        this.state = (byte) (this.state + 2);
                    }
                }
                if ((this.animator.getAnimation() == 9 || this.animator.getAnimation() == 14) && !moved) {
                    this.animator.setAnimation(0);
                    this.state = (byte) 0;
                }
                if (this.animator.getAnimation() == 15 && !moved) {
                    this.animator.setAnimation(0);
                    this.state = (byte) 0;
                }
                // Chained animations are checked from the last link back to the first. Moved stays
                // false for the whole pass, so checking in forward order would let 10 become 11
                // and then 12 in a single tick; this order allows one step per tick.
                if (this.animator.getAnimation() == 12 && !moved) {
                    this.animator.setAnimation(13);
                    this.state = (byte) 11;
                }
                if (this.animator.getAnimation() == 11 && !moved) {
                    this.animator.setAnimation(12);
                }
                if (this.animator.getAnimation() == 10 && !moved) {
                    this.animator.setAnimation(11);
                }
                // When 7 ends, the chain lands on the falling animation 8, with state 12 if facing
                // right and 10 if facing left.
                if (this.animator.getAnimation() == 7 && !moved) {
                    this.animator.setAnimation(8);
                    this.state = (byte) (this.facingRight ? 12 : 10);
                }
                if (this.animator.getAnimation() == 6 && !moved) {
                    this.animator.setAnimation(7);
                }
                if (this.animator.getAnimation() == 5 && !moved) {
                    this.animator.setAnimation(6);
                }
                // When animation 16 ends, the player is nudged 10 pixels toward the facing side.
                // StepIndex is reset so that the fall in animation 8 starts from the first step of
                // JUMP_STEPS.
                if (this.animator.getAnimation() == 16 && !moved) {
                    this.animator.setAnimation(8);
                    this.state = (byte) 20;
                    this.posX += this.facingRight ? 10 : -10;
                    this.stepIndex = (byte) 0;
                }
                // The animation is left as it is; only the state changes to 22, unless state is
                // 25.
                if ((this.animator.getAnimation() == 19 || this.animator.getAnimation() == 21) && !moved) {
                    if (this.state != 25) {
                        this.state = (byte) 22;
                    }
                }
                if ((this.animator.getAnimation() == 20 || this.animator.getAnimation() == 22) && !moved) {
                    this.animator.setAnimation(0);
                    this.state = (byte) 0;
                }
                if (this.state >= 3 && this.state <= 4 && this.animator.getAnimation() != 2) {
                    this.animator.setAnimation(2);
                }
                // States 8 to 9 start the chain at animation 5 unless a link of it, or 9, is
                // already playing, so an ongoing chain is not restarted.
                if (this.state >= 8 && this.state <= 9) {
                    if (this.animator.getAnimation() != 5 && this.animator.getAnimation() != 6 && this.animator.getAnimation() != 7 && this.animator.getAnimation() != 9) {
                        this.animator.setAnimation(5);
                    }
                }
                if (this.state == 7 && this.animator.getAnimation() != 10 && this.animator.getAnimation() != 11 && this.animator.getAnimation() != 12 && this.animator.getAnimation() != 9 && this.animator.getAnimation() != 14) {
                    this.animator.setAnimation(10);
                }
                // Speed is reset and then set from the animation that ends this pass: 1 gives 3, 2
                // gives 6, 6 and 7 give 10 unless state is 7, 8 gives 10 unless state is 7 or 11,
                // and 18 gives 3. Any other animation gives 0.
                this.speed = 0;
                switch (this.animator.getAnimation()) {
                    case 1:
                        this.speed = 3;
                        return;
                    case 2:
                        this.speed = 6;
                        return;
                    case 6:
                    case 7:
                        if (this.state != 7) {
                            this.speed = 10;
                            return;
                        }
                        return;
                    case 8:
                        if (this.state != 7 && this.state != 11) {
                            this.speed = 10;
                            return;
                        }
                        return;
                    case 18:
                        this.speed = 3;
                        return;
                    default:
                        return;
                }
            case 1:
                // The base speed comes from rideSpeed: exactly 50 gives 12, above 50 gives 18 and
                // below gives 8, so every value sets it.
                if (this.game.rideSpeed == 50) {
                    this.speed = 12;
                } else if (this.game.rideSpeed > 50) {
                    this.speed = 18;
                } else if (this.game.rideSpeed < 50) {
                    this.speed = 8;
                }
                // These animations drop the player along RIDE_FALL_STEPS with the same clamping,
                // and add 5 to speed on top of the base each tick.
                if (this.animator.getAnimation() == 2 || this.animator.getAnimation() == 6 || this.animator.getAnimation() == 25 || this.animator.getAnimation() == 24 || this.animator.getAnimation() == 26 || this.animator.getAnimation() == 27) {
                    if (this.stepIndex < 0) {
                        this.stepIndex = (byte) 0;
                    }
                    if (this.stepIndex == RIDE_FALL_STEPS.length) {
                        this.stepIndex = (byte) (RIDE_FALL_STEPS.length - 1);
                    }
                    this.posY += RIDE_FALL_STEPS[this.stepIndex];
                    this.speed += 5;
                    this.stepIndex = (byte) (this.stepIndex + 1);
                }
                // The 1/5 check comes before the 0/4 check, so a 0 that ends this tick becomes 1
                // without also being pushed on to 2 in the same pass.
                if ((this.animator.getAnimation() == 1 || this.animator.getAnimation() == 5) && !moved) {
                    if (this.variant == 0) {
                        this.animator.setAnimation(2);
                    } else {
                        this.animator.setAnimation(6);
                    }
                    this.speed += 5;
                }
                if ((this.animator.getAnimation() == 0 || this.animator.getAnimation() == 4) && !moved) {
                    if (this.variant == 0) {
                        this.animator.setAnimation(1);
                    } else {
                        this.animator.setAnimation(5);
                    }
                    this.speed += 5;
                }
                if ((this.animator.getAnimation() == 3 || this.animator.getAnimation() == 7 || this.animator.getAnimation() == 25 || this.animator.getAnimation() == 24 || this.animator.getAnimation() == 26 || this.animator.getAnimation() == 27) && !moved) {
                    if (this.variant == 0) {
                        this.animator.setAnimation(8);
                    } else {
                        this.animator.setAnimation(9);
                    }
                }
                // Animations 12 to 17 resume animation 8 at a frame counted back from 17: 12
                // resumes at frame 5 and 17 at frame 0.
                if (this.animator.getAnimation() >= 12 && this.animator.getAnimation() <= 17 && !moved) {
                    int animId = this.animator.getAnimation();
                    this.animator.setAnimation(8);
                    this.animator.setFrame(17 - animId);
                }
                // On frame 2 of animations 18 to 23, actionTimer is started at 10 only while it is
                // 0, so a frame that lasts several ticks does not restart it. When the animation
                // ends, 9 resumes at frame 23 minus the id, so 18 gives frame 5.
                if (this.animator.getAnimation() >= 18 && this.animator.getAnimation() <= 23) {
                    if (this.animator.getFrame() == 2 && GameScreen.actionTimer == 0) {
                        GameScreen.actionTimer = 10;
                    }
                    if (!moved) {
                        int animId = this.animator.getAnimation();
                        this.animator.setAnimation(9);
                        this.animator.setFrame(23 - animId);
                        return;
                    }
                    return;
                }
                return;

            // The remaining modes use the same rules as mode 0 but with animation ids from a
            // higher range, for example 31/36 upward and 33/38 downward, plus extra rules for
            // items, actions and death.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // The end of animation 51 moves GameScreen.phase to 2.
                if (this.animator.getAnimation() == 51 && !moved) {
                    GameScreen.phase = (byte) 2;
                }
                // Death sequence in state 28, driven through GameScreen.deathState. A value of 2
                // plays 92, and its end sets 3, which paint skips drawing for. A value of 4 plays
                // 91, and its end resets state, deathState and zone and sets playStarted.
                if (this.state == 28) {
                    if (this.animator.getAnimation() == 92 && !moved) {
                        GameScreen.deathState = (byte) 3;
                    }
                    if (this.animator.getAnimation() == 91 && !moved) {
                        this.state = (byte) 0;
                        GameScreen.deathState = (byte) 0;
                        this.zone = (byte) -1;
                        GameScreen.playStarted = true;
                    }
                    if (GameScreen.deathState == 2 && this.animator.getAnimation() != 92) {
                        this.animator.setAnimation(92);
                    }
                    if (GameScreen.deathState == 4 && this.animator.getAnimation() != 91) {
                        this.animator.setAnimation(91);
                    }
                }
                if (this.animator.getAnimation() == 33 || this.animator.getAnimation() == 38) {
                    if (this.stepIndex < 0) {
                        this.stepIndex = (byte) 0;
                    }
                    if (this.stepIndex == JUMP_STEPS.length) {
                        this.stepIndex = (byte) (JUMP_STEPS.length - 1);
                    }
                    this.posY += JUMP_STEPS[this.stepIndex];
                    this.speed += 5;
                    this.stepIndex = (byte) (this.stepIndex + 1);
                }
                if (this.animator.getAnimation() == 31 || this.animator.getAnimation() == 36) {
                    if (this.stepIndex < 0) {
                        this.stepIndex = (byte) 0;
                    }
                    if (this.stepIndex == JUMP_STEPS.length) {
                        this.stepIndex = (byte) (JUMP_STEPS.length - 1);
                    }
                    this.posY -= JUMP_STEPS[this.stepIndex];
                    this.speed += 5;
                    this.stepIndex = (byte) (this.stepIndex + 1);
                }
                // first animation of the idle/attack set used in this mode
                int frameBase = 53;
                // For example, mode 3 with selectedItem 2 gives idle animation 65 + 2 = 67. Mode 4
                // uses 93 only while altIdleSet is true.
                if (GameScreen.mode == 7) {
                    frameBase = 77;
                } else if (GameScreen.mode == 3 || GameScreen.mode == 6) {
                    frameBase = 65;
                } else if (GameScreen.mode == 4 && GameScreen.altIdleSet) {
                    frameBase = 93;
                }
                // In state 0 the idle animation is restored unless the item idle or 25/26 is
                // already playing. PlainIdle overrides the choice with 25 or 26, picked by
                // variant.
                if (this.state == 0 && this.animator.getAnimation() != frameBase + GameScreen.selectedItem && this.animator.getAnimation() != 25 && this.animator.getAnimation() != 26) {
                    this.animator.setAnimation(this.variant == 0 ? 25 : frameBase + GameScreen.selectedItem);
                    if (GameScreen.plainIdle) {
                        this.animator.setAnimation(this.variant != 0 ? 26 : 25);
                    }
                }
                if (this.state == 13 && this.animator.getAnimation() != 44) {
                    this.animator.setAnimation(44);
                }
                if (this.state > 0 && this.state <= 2 && this.animator.getAnimation() != 27) {
                    this.animator.setAnimation(27);
                }
                // Setting moved to true keeps the finished checks below, including the one for 89,
                // from firing in the same tick that 89 starts.
                if (this.state == 27 && this.animator.getAnimation() != 89) {
                    this.animator.setAnimation(89);
                    moved = true;
                }
                if (this.animator.getAnimation() == 50 && !moved) {
                    this.animator.setAnimation(this.variant == 0 ? 25 : frameBase + GameScreen.selectedItem);
                    this.state = (byte) 0;
                }
                if (this.animator.getAnimation() == 90 && !moved) {
                    this.animator.setAnimation(this.variant == 0 ? 25 : frameBase + GameScreen.selectedItem);
                    this.state = (byte) 0;
                }
                // The four ranges are frameBase + 6 to frameBase + 11 for each of the bases 53,
                // 65, 77 and 93; for example, 65 gives 71 to 76. Animation 52 returns to idle when
                // it ends but never starts an action.
                if ((this.animator.getAnimation() >= 59 && this.animator.getAnimation() <= 64) || ((this.animator.getAnimation() >= 71 && this.animator.getAnimation() <= 76) || ((this.animator.getAnimation() >= 83 && this.animator.getAnimation() <= 88) || ((this.animator.getAnimation() >= 99 && this.animator.getAnimation() <= 104) || this.animator.getAnimation() == 52)))) {
                    if (this.animator.getFrame() == 2 && GameScreen.actionTimer == 0 && this.animator.getAnimation() != 52) {
                        GameScreen.actionTimer = 10;
                        GameScreen.throwRight = this.facingRight;
                        // The action index is the offset inside the range; with base 65, animation
                        // 73 gives 2.
                        GameScreen.actionType = (byte) (this.animator.getAnimation() - (frameBase + 6));
                    }
                    if (!moved) {
                        this.animator.setAnimation(this.variant == 0 ? 25 : frameBase + GameScreen.selectedItem);
                        this.state = (byte) 0;
                        if (GameScreen.plainIdle) {
                            this.animator.setAnimation(this.variant != 0 ? 26 : 25);
                        }
                    }
                }
                // When animation 89 ends, altIdleSet is cleared and the upward jump 31 starts. The
                // player is moved 80 up and 200 toward the facing side, with state 9 if facing
                // right and 8 if facing left.
                if (this.animator.getAnimation() == 89 && !moved) {
                    GameScreen.altIdleSet = false;
                    this.animator.setAnimation(31);
                    this.state = (byte) (this.facingRight ? 9 : 8);
                    this.zone = (byte) -1;
                    this.posY -= 80;
                    if (this.facingRight) {
                        this.posX += 200;
                    } else {
                        this.posX -= 200;
                    }
                }
                if (this.animator.getAnimation() == 27 && !moved) {
                    if (GameScreen.scrolling) {
                        this.animator.setAnimation(27);
                    } else {
                        this.animator.setAnimation(28);
                        this.state = (byte) (this.state + 2);
                    }
                }
                if ((this.animator.getAnimation() == 34 || this.animator.getAnimation() == 39) && !moved) {
                    this.animator.setAnimation(this.variant == 0 ? 25 : frameBase + GameScreen.selectedItem);
                    this.state = (byte) 0;
                    if (GameScreen.plainIdle) {
                        this.animator.setAnimation(this.variant != 0 ? 26 : 25);
                    }
                }
                if (this.animator.getAnimation() == 40 && !moved) {
                    this.animator.setAnimation(this.variant == 0 ? 25 : frameBase + GameScreen.selectedItem);
                    this.state = (byte) 0;
                }
                // The same back-to-front chain order as in mode 0, for the same reason.
                if (this.animator.getAnimation() == 32 && !moved) {
                    this.animator.setAnimation(33);
                    this.state = (byte) (this.facingRight ? 12 : 10);
                }
                if (this.animator.getAnimation() == 31 && !moved) {
                    this.animator.setAnimation(32);
                }
                if (this.animator.getAnimation() == 30 && !moved) {
                    this.animator.setAnimation(31);
                }
                if (this.animator.getAnimation() == 37 && !moved) {
                    this.animator.setAnimation(38);
                    this.state = (byte) 11;
                }
                if (this.animator.getAnimation() == 36 && !moved) {
                    this.animator.setAnimation(37);
                }
                if (this.animator.getAnimation() == 35 && !moved) {
                    this.animator.setAnimation(36);
                }
                if (this.animator.getAnimation() == 41 && !moved) {
                    this.animator.setAnimation(33);
                    this.state = (byte) 20;
                    this.posX += this.facingRight ? 10 : -10;
                    this.stepIndex = (byte) 0;
                }
                if ((this.animator.getAnimation() == 45 || this.animator.getAnimation() == 47) && !moved) {
                    if (this.state != 25) {
                        this.state = (byte) 22;
                    }
                }
                if ((this.animator.getAnimation() == 46 || this.animator.getAnimation() == 48) && !moved) {
                    this.animator.setAnimation(0);
                    this.state = (byte) 0;
                }
                // State 26 switches to animation 46 and becomes state 21 in the same step, so the
                // rule runs once.
                if (this.state == 26 && this.animator.getAnimation() != 46) {
                    this.animator.setAnimation(46);
                    this.state = (byte) 21;
                }
                if (this.state >= 3 && this.state <= 4 && this.animator.getAnimation() != 28) {
                    this.animator.setAnimation(28);
                }
                if (this.state >= 8 && this.state <= 9 && this.animator.getAnimation() != 30 && this.animator.getAnimation() != 31 && this.animator.getAnimation() != 32 && this.animator.getAnimation() != 34) {
                    this.animator.setAnimation(30);
                }
                if (this.state == 7) {
                    if (this.animator.getAnimation() != 35 && this.animator.getAnimation() != 36 && this.animator.getAnimation() != 37 && this.animator.getAnimation() != 34 && this.animator.getAnimation() != 39) {
                        this.animator.setAnimation(35);
                    }
                }
                // Same speed table as mode 0 with shifted ids. Animation 50 gives -1 while posX is
                // above 35, and animation 90 gives -10 during its first three frames while posX is
                // inside 35 to 205.
                this.speed = 0;
                switch (this.animator.getAnimation()) {
                    case 27:
                        this.speed = 3;
                        return;
                    case 28:
                        this.speed = 6;
                        return;
                    case 31:
                    case 32:
                        if (this.state != 7) {
                            this.speed = 10;
                            return;
                        }
                        return;
                    case 33:
                        if (this.state != 7 && this.state != 11) {
                            this.speed = 10;
                            return;
                        }
                        return;
                    case 43:
                        this.speed = 3;
                        return;
                    case 50:
                        if (this.posX > 35) {
                            this.speed = -1;
                            return;
                        }
                        return;
                    case 90:
                        if (this.animator.getFrame() < 3 && this.posX > 35 && this.posX < 205) {
                            this.speed = -10;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * While deathState is nonzero, drawing is clipped to a 68-pixel column centred on posX. State
     * 3 hides the sprite entirely. Transform 2 mirrors horizontally for a left-facing player.
     */
    public void paint(Graphics graphics) {
        if (GameScreen.deathState != 0) {
            graphics.setClip(this.posX - 34, 0, 68, 320);
        }
        if (GameScreen.deathState != 3) {
            this.animator.draw(graphics, this.posX, this.posY, this.facingRight ? 0 : 2);
        }
        // Restores the full 240 by 320 clip so that later drawing is not confined to the column.
        graphics.setClip(0, 0, 240, 320);
    }
}
