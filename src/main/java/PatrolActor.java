import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every field is public, and this class itself writes into other instances: the alarm blocks in
 * update reset another actor's node indices, position, state and animation, and type 1 wakes or
 * frees actors at fixed sprite indices.
 */
public class PatrolActor implements GameConstants {
    /**
     * Set by chasePlayer when the player is in view, and kept set there on later calls because
     * chasePlayer's test also passes while alerted; type 1's sight loop in update clears it again.
     * While true, draw advances the body a second time each frame, checkHit refuses hits, and
     * update publishes alertedType and alertedNode.
     */
    public boolean alerted = false;
    /**
     * inRange, alertNear and alertFar are cleared and recomputed at the end of every update from
     * where the actor lies past the view edge; drawWarning shows nothing unless inRange, and the
     * near/far pair picks the bubble animation. paint overwrites the near/far pair during the two
     * checkpoint steps it handles.
     */
    public boolean inRange = false;
    public boolean alertNear = false;
    public boolean alertFar = false;
    public boolean wasHidden = false;
    /**
     * Type 1 latch set on the first sighting; once true the type 1 sight loop no longer fires, and
     * state 37 waits on it while animation 6 plays.
     */
    public boolean noticed = false;
    /**
     * Type 2 random stop: awaitingTarget is raised after a full round trip of the route, and
     * targetRandom picks whether the stop at targetX happens on the reversed pass (true) or the
     * forward pass (false).
     */
    public boolean awaitingTarget = false;
    public boolean targetRandom = false;
    /**
     * Type 5 holds in state 32 while this stays true; in this class it is cleared only by a
     * thrown-item hit on a type 1 actor, and only for the actor at sprite index 0 when that one is
     * in state 32.
     */
    public boolean reachedEnd = false;
    /**
     * Type 5 only: while set, each walking step adds 3 to speedX, and draw skips the body
     * entirely.
     */
    public boolean sliding = false;
    /**
     * Type 5 only: false in mode 3 while posX lies strictly between 69 and 90 times level.scaleX,
     * true otherwise; recomputed at the start of each type 5 update.
     */
    public boolean canBeSeen = false;
    /**
     * Type 3 only: armed when the actor arrives at node 0, cleared when it switches to state 28
     * because the player was in state 22 or 13 behind it.
     */
    public boolean triggered = false;
    /**
     * Set once an alarm block has run, so each actor starts the alarm sequence at most once; in
     * mode 0 it is also one of the conditions for noticing the actor at sprite index 1.
     */
    public boolean alarmed;
    /**
     * Counts type 1 updates spent in state 34 (modes 0 and 3) and in state 36, capped at 30;
     * reaching 30 is one of the alarm conditions.
     */
    public short barkCounter = 0;
    /**
     * Stays null when GameScreen.hudSprite was null at construction; paint, drawSpeech and
     * drawWarning call methods on it, so hudSprite has to exist before actors are built.
     */
    public AnimatedSprite bubble;
    public GameScreen level;
    /**
     * Selects the behaviour branch in update, the drawing branch in draw and the sight and hearing
     * boxes; the code handles 0 to 5, and any other value skips all per-type behaviour.
     */
    public byte type;
    /**
     * Index passed to the constructor; it keys GameScreen.cellsBack and cellsFront, the zoneTable
     * rows checked for inRange, and several mode-specific checks such as slot 3 in drawSpeech.
     */
    public int slot;
    public int tickCount = 0;
    /**
     * shakeAmount, shakeX and shakeY drive type 3's camera shake in state 33; stepDelta holds how
     * far a type 5 actor moved along x in its last update (new posX minus old).
     */
    public int shakeAmount = 10, shakeX = 0, shakeY = 0, stepDelta = 0;
    /**
     * Within this class only type 1 writes it, setting it true on the actors at sprite indices 1
     * and 4; the only read here is the mode 3 check right before waking index 4.
     */
    public boolean awake = true;
    // slope direction: 0 level, 1 next node higher, 2 next node lower
    public byte slopeDir = 0;
    /**
     * Starts at 1, the leftward walking state; states 1 and 2 are walking for every type, and the
     * other numbers are per-type reaction states in update.
     */
    public byte state = 1;
    /**
     * Route nodes indexed by node number: addWaypoint grows it to 100 empty slots on first use,
     * and the first null slot after the last node marks the forward end where advanceWaypoint
     * turns around.
     */
    public Vector path = new Vector();
    /**
     * fromNode is the node last left and toNode the one being walked to; the actor's x lies
     * between their x values, which the slope interpolation in update depends on.
     */
    public int fromNode = 0, toNode = 0;
    public int posX, posY;
    /**
     * Each end holds {node index, x}; x stays -1 until advanceWaypoint first turns around at that
     * end, and type 2 waits for both x values before picking a random target.
     */
    public int[] leftEnd = {0, -1}, rightEnd = {0, -1};
    /**
     * Type 2 stop position, -1 until pickRandomTarget sets it; it is compared by x only.
     */
    public int targetX = -1;
    /**
     * speedX is signed and set from speed by advanceWaypoint; for types 0 and 2 to 5 speedY is
     * rewritten each walking update from the slope and is 0 on level ground.
     */
    public int speedX = 0, speedY = 0;
    /**
     * 0 when heading toward smaller x and 1 toward larger x, as advanceWaypoint sets it together
     * with state 1 or 2; draw, the sight and hearing boxes and the warning layout all read it.
     */
    public int facing = 0;
    public byte alarm = 0;
    /**
     * Walking speed magnitude; advanceWaypoint copies it into speedX with the sign of the current
     * segment, so a speed of 0 leaves the actor standing.
     */
    public byte speed = 0;
    /**
     * reversed is true while walking back toward node 0; slope is true when the current segment
     * rises or falls by more than 1 pixel.
     */
    boolean reversed = false, slope = false;
    public AnimatedSprite body;
    /**
     * Whole seconds counted by updateTimer while a hit animation plays; it starts at 1, checkHit
     * resets it to 0, and the warning timer overlay is clipped by this count.
     */
    public int seconds = 1;
    /**
     * Time latched from body.getTime by updateTimer; 0 means not latched yet, which is also how
     * checkHit restarts the count.
     */
    public int startTime = 0;
    /**
     * Set at the end of update when the actor is on screen in its hit animation; drawWarning then
     * draws the timer note over the actor instead of an edge marker.
     */
    public boolean overPlayer = false;
    /**
     * Set by collidesWithTerrain and read by inView: when the level-ground sight probe meets an
     * enemy box, true keeps the view box in effect and false blinds the actor.
     */
    public boolean canPounce;

    /**
     * Takes the slot index, owning screen and body sprite; type, speed, position and route are not
     * set here, so they keep their defaults (type 0, speed 0, position 0, empty path) until
     * assigned.
     */
    public PatrolActor(int index, GameScreen p, AnimatedSprite sprite) {
        slot = index;
        level = p;
        body = sprite;
        body.setAnimation(0);
        if (GameScreen.hudSprite != null) {
            bubble = new AnimatedSprite(GameScreen.hudSprite);
            bubble.setAnimation(0);
        }
    }

    /**
     * Stores a node at index node, so nodes may be added in any order; node must be below 100, the
     * size fixed on first use, and an empty slot left inside the route reads as its end in
     * advanceWaypoint. Each Node also receives this actor.
     */
    public void addWaypoint(int x, int y, int node, int kind, int zone) {
        if (path.isEmpty()) {
            path.setSize(100);
        }
        path.setElementAt(new Node(this, x, y, kind, zone), node);
    }

    /**
     * Renders the body at its screen position (world position minus camera) with per-type marks
     * and clips. During the hit animation of type 0, 2 or 3 it first ticks updateTimer, so the
     * timer only advances on frames where the actor is drawn.
     */
    public void draw(Graphics g) {

        // These three type and animation pairs are the hit animations update starts when checkHit
        // succeeds (13, 8 and 9); the same test recurs at the end of update and in drawWarning.
        if (
            (type == 0 && body.getAnimation() == 13) ||
            (type == 2 && body.getAnimation() == 8) ||
            (type == 3 && body.getAnimation() == 9)
        ) {
            updateTimer();
        }

        switch (type) {
            case 0:
                // An alerted actor gets this advance on top of the one in update, so its animation
                // runs faster, except while it is on animation 0.
                if (alerted && body.getAnimation() != 0) {
                    body.advance(GameScreen.frameTime);
                }
                // The last argument is 0 or 2 from facing; types 0 and 5 use the opposite mapping
                // from the other types, giving 0 when facing is 1.
                body.draw(g, posX - level.camera.getX(), posY - level.camera.getY(), (facing == 1 ? 0 : 2));

                // While animation 11, the one update starts when a type 0 actor hears the player,
                // is playing, a mark from type0Marks is drawn at the actor on every frame except
                // frame 4.
                if (body.getAnimation() == 11 && body.getFrame() != 4) {
                    level.type0Marks.drawFrame(g, body.getFrame() % 2 == 0 ? 29 : 29, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }

                // An alerted actor gets a second mark, drawn after the body so it sits on top.
                if (alerted) {
                    level.type0Marks.drawFrame(g, 33, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }

            break;
            case 1:
                // Type 1 is drawn plainly: no extra advance and no marks.
                body.draw(g, posX - level.camera.getX(), posY - level.camera.getY(), (facing == 0 ? 0 : 2));
            break;
            case 2:
                if (alerted && body.getAnimation() != 0) {
                    body.advance(GameScreen.frameTime);
                }
                body.draw(g, posX - level.camera.getX(), posY - level.camera.getY(), (facing == 0 ? 0 : 2));

                // Animation 7 is the one type 2 starts on hearing the player or at its random
                // stop; its mark is skipped on frame 4 as for type 0.
                if (body.getAnimation() == 7 && body.getFrame() != 4) {
                    level.type2Marks.drawFrame(g, 0, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }

                if (alerted) {
                    level.type2Marks.drawFrame(g, 2, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }
            break;

            case 3:
                if (alerted && body.getAnimation() != 0) {
                    body.advance(GameScreen.frameTime);
                }
                body.draw(g, posX - level.camera.getX(), posY - level.camera.getY(), (facing == 0 ? 0 : 2));

                // Type 3 follows the same pattern with its own mark sheet; its animation 7 is the
                // one set when it enters state 27 after the shake or a hit.
                if (body.getAnimation() == 7 && body.getFrame() != 4) {
                    level.type3Marks.drawFrame(g, body.getFrame() % 2 == 0 ? 0 : 0, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }

                if (alerted) {
                    level.type3Marks.drawFrame(g, 2, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }
            break;
            case 4: {
                // Type 4 is clipped to a 50 by 80 box whose bottom centre is a kind 2 node, so it
                // only shows inside that opening; both end nodes of the current segment are read
                // to choose which one.
                Node node1 = (Node)path.elementAt(fromNode);
                Node node2 = (Node)path.elementAt(toNode);
                int dx1 = node1.x - posX;
                int dx2 = node2.x - posX;
                int a1 = dx1 < 0 ? -dx1 : dx1;
                int a2 = dx2 < 0 ? -dx2 : dx2;
                // clip the actor to the opening at the nearer end node
                if (a1 > a2 && (node2.kind == 2 || node1.kind != 2)) {
                    if (a1 > a2 || node1.kind != 2 && node1.kind == 2) {
                        if (node2.kind == 2) {
                            g.setClip(node2.x - 25 - level.camera.getX(), node2.y - 80 - level.camera.getY(), 50, 80);
                        } else if (node1.kind == 2) {
                            g.setClip(node1.x - 25 - level.camera.getX(), node1.y - 80 - level.camera.getY(), 50, 80);
                        }
                    }
                } else if (node1.kind == 2) {
                    g.setClip(node1.x - 25 - level.camera.getX(), node1.y - 80 - level.camera.getY(), 50, 80);
                } else if (node2.kind == 2) {
                    g.setClip(node2.x - 25 - level.camera.getX(), node2.y - 80 - level.camera.getY(), 50, 80);
                }

                // Type 4 skips the extra advance on animation 1, the animation it resumes walking
                // with, and while alerted it is drawn with 0 regardless of facing.
                if (alerted && (body.getAnimation() != 1)) {
                    body.advance(GameScreen.frameTime);
                }
                if (!alerted) {
                    body.draw(g, posX - level.camera.getX(), posY - level.camera.getY(), (facing == 0 ? 0 : 2));
                } else {
                    body.draw(g, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }
                // Animation 2, started when a kind 2 node is reached, gets a mark drawn inside the
                // same clip.
                if (body.getAnimation() == 2) {
                   level.type4Marks.drawFrame(g, 11, posX - level.camera.getX(), posY - level.camera.getY(), 0);
                }

                // Restores the full 240 by 320 clip, so later drawing with this Graphics is not
                // cut to the opening.
                g.setClip(0, 0, 240, 320);
            }
            break;
            case 5: {
                // Type 5 is clipped at its from node: a kind 2 node hides everything further right
                // than 49 px past the node, and a kind 3 node hides everything further left than
                // 53 px before it; other kinds leave the clip as it was.
                Node node = (Node)path.elementAt(fromNode);
                if (node.kind == 2) {
                    g.setClip(0, 0, node.x - level.camera.getX() + 68 - 19, 320);
                } else if (node.kind == 3) {
                    g.setClip(node.x + 15 - level.camera.getX() - 68, 0, 240, 320);
                }

                if (!sliding) {
                    body.draw(g, posX - level.camera.getX(), posY - level.camera.getY(), (facing == 1 ? 0 : 2));
                }
                g.setClip(0, 0, 240, 320);

            }
            break;
            default:
            break;
        }
    }

    /**
     * The speech bubble is shown only while GameScreen.busy during checkpoint steps 24 and 25;
     * otherwise the edge warning is drawn, and that is suppressed while a cutscene runs.
     */
    public void paint(Graphics g) {
        if ((GameScreen.checkpointStep != 24 && GameScreen.checkpointStep != 25) || !GameScreen.busy) {
            if (!level.cutsceneActive) {
                drawWarning(g);
            }
            return;
        }
        // The bubble is drawn 15 px higher, and the translation is undone afterwards so later
        // painting is not offset.
        g.translate(0, -15);
        // Step 25 forces the near bubble and step 24 the far one, overriding what update computed
        // this frame.
        if (GameScreen.checkpointStep == 25) {
            alertNear = true;
            alertFar = false;
        } else {
            alertFar = true;
            alertNear = false;
        }
        drawSpeech(g);
        g.translate(0, 15);
    }

    /**
     * Draws the checkpoint speech bubble and marker at the right screen edge, only for the actor
     * in slot 3 while it is right of the view; in every other case the call only advances the
     * bubble animation.
     */
    public void drawSpeech(Graphics g) {
        bubble.advance(GameScreen.frameTime);

        int yOffset = 0;
        // Vertical placement: 40 px above the actor's screen y when the actor is at or below the
        // view top and its bubble fits above the bottom, 280 when it would run past the bottom,
        // and 0 when the actor is above the view. Example: camera y 100, posY 250 and bubble
        // height 30 give 250 - 100 - 40 = 110.
        if (posY + bubble.getHeight(0) < level.camera.getY() + 320 && posY >= level.camera.getY()) {
            yOffset = posY - level.camera.getY() - 40;
        } else if (posY + bubble.getHeight(0) >= level.camera.getY() + 320) {
            yOffset = 280;
        }

        // markWidth is the width of the type's marker frame (46 for type 0 and for other types, 48
        // for type 2, 50 for type 3) and decides how far from the right edge marker and bubble
        // sit.
        int markWidth = GameScreen.hudSprite.getFrame(46).getWidth(0);
        switch (type) {
            case 0:
                markWidth = GameScreen.hudSprite.getFrame(46).getWidth(0);
            break;
            case 2:
                markWidth = GameScreen.hudSprite.getFrame(48).getWidth(0);
            break;
            case 3:
                markWidth = GameScreen.hudSprite.getFrame(50).getWidth(0);
            break;
            default:
            break;
        }

        // xOffset 36 is the gap between marker and bubble; for facing 1 the bubble lands at 240 -
        // 36 = 204.
        int xOffset = 36;
        if (posX > level.camera.getX() + 240 && slot == 3) {
            // Facing 0 draws frame 47 flush with the right edge, facing 1 draws frame 46 shifted
            // 36 px further left; the marker is raised 12 px.
            GameScreen.hudSprite.drawFrame(g, facing == 0 ? 47 : 46, facing == 0 ? 240 - markWidth : 240 - markWidth - xOffset, yOffset - 12, 0);

            if (facing == 0) {
                // Bubble animations are set only when they differ from the current one, so a
                // playing animation is not set again every frame; for facing 0, near picks 9 and
                // far picks 7 with no slope handling.
                if (bubble.getAnimation() != 9 && alertNear) {
                    bubble.setAnimation(9);
                }

                if (bubble.getAnimation() != 7 && alertFar) {
                    bubble.setAnimation(7);
                }

                bubble.draw(g, 240 - markWidth - xOffset, yOffset, 0);

            } else if (facing == 1) {
                // For facing 1 the bubble also follows the slope: level ground or a paused actor
                // uses 10 near and 8 far, a rising segment 12 near or 5 otherwise, a falling
                // segment 11 near or 6 otherwise.
                if (!slope || state == 0) {
                    if (bubble.getAnimation() != 10 && alertNear) {
                        bubble.setAnimation(10);
                    }

                    if (bubble.getAnimation() != 8 && alertFar) {
                        bubble.setAnimation(8);
                    }

                    bubble.draw(g, 204, yOffset, 0);

                } else if (slope && slopeDir == 1) {
                    // The condition holds whenever the current animation is not the one alertNear
                    // calls for, so the switch only happens on a change.
                    if (bubble.getAnimation() != 5 && !alertNear || bubble.getAnimation() != 12 && alertNear) {
                        bubble.setAnimation(alertNear ? 12 : 5);
                    }

                    bubble.draw(g, 204, yOffset, 0);

                } else if (slope && slopeDir == 2) {
                    if (bubble.getAnimation() != 6 && !alertNear || bubble.getAnimation() != 11 && alertNear) {
                        bubble.setAnimation(alertNear ? 11 : 6);
                    }

                    bubble.draw(g, 204, yOffset, 0);
                }
            }
        }
    }

    /**
     * Draws the edge marker and bubble for an actor update flagged inRange, or the timer note over
     * an on-screen actor in its hit animation. Both depend on flags update set earlier in the
     * frame, so update has to run before painting. Types 1 and 5 never get either, since update
     * only sets inRange and overPlayer for the other types.
     */
    public void drawWarning(Graphics g) {
        if (inRange && type != 1) {
            if (!GameScreen.busy) {
                // The bubble animation freezes while GameScreen.busy and in the pause and reaction
                // states listed here (0, 25 to 27, 34 to 36).
                if (state != 0 && state != 25 && state != 26 && state != 27 && state != 34 && state != 35 && state != 36) {
                    bubble.advance(GameScreen.frameTime);
                }
            }

            int yOffset = 0;

            // Same placement rule as drawSpeech, but 50 px above the actor and 270 when pinned at
            // the bottom.
            if (posY + bubble.getHeight(0) < level.camera.getY() + 320 && posY >= level.camera.getY()) {
                yOffset = posY - level.camera.getY() - 50;
            } else if (posY + bubble.getHeight(0) >= level.camera.getY() + 320) {
                yOffset = 270;
            }

            int markWidth = GameScreen.hudSprite.getFrame(46).getWidth(0);
            switch (type) {
                case 0:
                    markWidth = GameScreen.hudSprite.getFrame(46).getWidth(0);
                break;
                case 2:
                    markWidth = GameScreen.hudSprite.getFrame(48).getWidth(0);
                break;
                case 3:
                    markWidth = GameScreen.hudSprite.getFrame(50).getWidth(0);
                break;
                default:
                break;
            }

            int xOffset = 36;
            // An actor left of the view gets its marker at the left edge, at x 36 when facing 0
            // and x 0 when facing 1; an actor at or past the camera x uses the right-edge layout
            // like drawSpeech.
            if (posX < level.camera.getX()) {
                switch (type) {
                    case 0:
                        // Type 0's marker is drawn 12 px higher than the others'; types 2 and 3
                        // use frames 49/48 and 51/50 by facing.
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 47 : 46, facing == 0 ? xOffset : xOffset - xOffset, yOffset - 12, 0);
                    break;
                    case 2:
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 49 : 48, facing == 0 ? xOffset : xOffset - xOffset, yOffset, 0);
                    break;
                    case 3:
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 51 : 50, facing == 0 ? xOffset : xOffset - xOffset, yOffset, 0);
                    break;
                    default:
                    break;
                }

                // During animations 13, 8 or 9 a timer overlay frame (56, 58 or 60 by type,
                // mirrored frames 55, 57, 59) is drawn over the marker through a clip that starts
                // lower as seconds grow.
                if (body.getAnimation() == 13 || body.getAnimation() == 8 || body.getAnimation() == 9) {
                    switch (type) {
                        case 0:
                            // The clip top moves down by frameHeight / 30 per second (28 for type
                            // 3), with the integer division done first: a 60 px frame at 5 seconds
                            // hides the top 10 px, and a frame less than 30 px high is never cut.
                            g.setClip(0, yOffset + GameScreen.hudSprite.getFrame(56).getHeight(0) / 30 * seconds, 240, 320);
                            GameScreen.hudSprite.drawFrame(g, facing == 0 ? 56 : 55, facing == 0 ? xOffset : xOffset - xOffset, yOffset - 12, 0);
                        break;
                        case 2:
                            g.setClip(0, yOffset + GameScreen.hudSprite.getFrame(58).getHeight(0) / 30 * seconds, 240, 320);
                            GameScreen.hudSprite.drawFrame(g, facing == 0 ? 58 : 57, facing == 0 ? xOffset : xOffset - xOffset, yOffset, 0);
                        break;
                        case 3:
                            g.setClip(0, yOffset + GameScreen.hudSprite.getFrame(60).getHeight(0) / 28 * seconds, 240, 320);
                            GameScreen.hudSprite.drawFrame(g, facing == 0 ? 60 : 59, facing == 0 ? xOffset : xOffset - xOffset, yOffset, 0);
                        break;
                        default:
                        break;
                    }
                    // The full-screen clip is restored before the bubble is drawn.
                    g.setClip(0, 0, 240, 320);
                }

                // Left-side bubble: facing 0 draws at x 0, with last argument 2 on slopes; facing
                // 1 draws just right of the marker, at markWidth.
                if (facing == 0) {

                    if (!slope || state == 0) {
                        if (bubble.getAnimation() != 9 && alertNear) {
                            bubble.setAnimation(9);
                        }

                        if (bubble.getAnimation() != 7 && alertFar) {
                            bubble.setAnimation(7);
                        }

                        bubble.draw(g, 0, yOffset, 0);
                    } else if (slope && slopeDir == 1) {
                        if (bubble.getAnimation() != 5 && !alertNear || bubble.getAnimation() != 12 && alertNear) {
                            bubble.setAnimation(alertNear ? 12 : 5);
                        }

                        bubble.draw(g, 0, yOffset, 2);
                    } else if (slope && slopeDir == 2) {
                        if (bubble.getAnimation() != 6 && !alertNear || bubble.getAnimation() != 11 && alertNear) {
                            bubble.setAnimation(alertNear ? 11 : 6);
                        }

                        bubble.draw(g, 0, yOffset, 2);
                    }
                } else if (facing == 1) {

                    if (!slope || state == 0) {
                        if (bubble.getAnimation() != 10 && alertNear) {
                            bubble.setAnimation(10);
                        }

                        if (bubble.getAnimation() != 8 && alertFar) {
                            bubble.setAnimation(8);
                        }

                        bubble.draw(g, markWidth, yOffset, 0);

                    } else if (slope && slopeDir == 1) {
                        if (bubble.getAnimation() != 5 && !alertNear || bubble.getAnimation() != 12 && alertNear) {
                            bubble.setAnimation(alertNear ? 12 : 5);
                        }

                        bubble.draw(g, markWidth, yOffset, 0);

                    } else if (slope && slopeDir == 2) {
                        if (bubble.getAnimation() != 6 && !alertNear || bubble.getAnimation() != 11 && alertNear) {
                            bubble.setAnimation(alertNear ? 11 : 6);
                        }

                        bubble.draw(g, markWidth, yOffset, 0);
                    }
                }
            } else {
                switch (type) {
                    case 0:
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 47 : 46, facing == 0 ? 240 - markWidth : 240 - markWidth - xOffset, yOffset - 12, 0);
                    break;
                    case 2:
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 49 : 48, facing == 0 ? 240 - markWidth : 240 - markWidth - xOffset, yOffset, 0);
                    break;
                    case 3:
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 51 : 50, facing == 0 ? 240 - markWidth : 240 - markWidth - xOffset, yOffset, 0);
                    break;
                    default:
                    break;
                }

                if (body.getAnimation() == 13 || body.getAnimation() == 8 || body.getAnimation() == 9) {
                    switch (type) {
                        case 0:
                            g.setClip(0, yOffset + GameScreen.hudSprite.getFrame(56).getHeight(0) / 30 * seconds, 240, 320);
                            GameScreen.hudSprite.drawFrame(g, facing == 0 ? 56 : 55, facing == 0 ? 240 - markWidth : 240 - markWidth - xOffset, yOffset - 12, 0);
                        break;
                        case 2:
                            g.setClip(0, yOffset + GameScreen.hudSprite.getFrame(58).getHeight(0) / 30 * seconds, 240, 320);
                            GameScreen.hudSprite.drawFrame(g, facing == 0 ? 58 : 57, facing == 0 ? 240 - markWidth : 240 - markWidth - xOffset, yOffset, 0);
                        break;
                        case 3:
                            g.setClip(0, yOffset + GameScreen.hudSprite.getFrame(60).getHeight(0) / 28 * seconds, 240, 320);
                            GameScreen.hudSprite.drawFrame(g, facing == 0 ? 60 : 59, facing == 0 ? 240 - markWidth : 240 - markWidth - xOffset, yOffset, 0);
                        break;
                        default:
                        break;
                    }
                    g.setClip(0, 0, 240, 320);
                }

                if (facing == 0) {

                    if (!slope || state == 0) {
                        if (bubble.getAnimation() != 9 && alertNear) {
                            bubble.setAnimation(9);
                        }

                        if (bubble.getAnimation() != 7 && alertFar) {
                            bubble.setAnimation(7);
                        }

                        // Right-edge bubble for facing 0 sits 36 px left of the marker; on slopes
                        // it is drawn with 1 for a rising segment and 2 for a falling one.
                        bubble.draw(g, 240 - markWidth - xOffset, yOffset, 0);
                    } else if (slope && slopeDir == 1) {
                        if (bubble.getAnimation() != 5 && !alertNear || bubble.getAnimation() != 12 && alertNear) {
                            bubble.setAnimation(alertNear ? 12 : 5);
                        }

                        bubble.draw(g, 240 - markWidth - xOffset, yOffset, 1);
                    } else if (slope && slopeDir == 2) {
                        if (bubble.getAnimation() != 6 && !alertNear || bubble.getAnimation() != 11 && alertNear) {
                            bubble.setAnimation(alertNear ? 11 : 6);
                        }

                        bubble.draw(g, 240 - markWidth - xOffset, yOffset, 2);
                    }
                } else if (facing == 1) {
                    if (!slope || state == 0) {
                        if (bubble.getAnimation() != 10 && alertNear) {
                            bubble.setAnimation(10);
                        }

                        if (bubble.getAnimation() != 8 && alertFar) {
                            bubble.setAnimation(8);
                        }

                        // Right-edge bubble for facing 1 always sits at x 204, whatever the slope.
                        bubble.draw(g, 204, yOffset, 0);
                    } else if (slope && slopeDir == 1) {
                        if (bubble.getAnimation() != 5 && !alertNear || bubble.getAnimation() != 12 && alertNear) {
                            bubble.setAnimation(alertNear ? 12 : 5);
                        }

                        bubble.draw(g, 204, yOffset, 0);
                    } else if (slope && slopeDir == 2) {
                        if (bubble.getAnimation() != 6 && !alertNear || bubble.getAnimation() != 11 && alertNear) {
                            bubble.setAnimation(alertNear ? 11 : 6);
                        }

                        bubble.draw(g, 204, yOffset, 0);
                    }
                }

            }
        } else if (overPlayer) {
            // on screen and stunned: draw the timer note above the actor
            int noteWidth = GameScreen.hudSprite.getFrame(46).getWidth(0);
            // Note size follows the type's marker frame, as for the edge marker, so the note can
            // be centred on the actor.
            int noteHeight = GameScreen.hudSprite.getFrame(46).getHeight(0);
            switch (type) {
                case 0:
                    noteWidth = GameScreen.hudSprite.getFrame(46).getWidth(0);
                    noteHeight = GameScreen.hudSprite.getFrame(46).getHeight(0);
                break;
                case 2:
                    noteWidth = GameScreen.hudSprite.getFrame(48).getWidth(0);
                    noteHeight = GameScreen.hudSprite.getFrame(48).getHeight(0);
                break;
                case 3:
                    noteWidth = GameScreen.hudSprite.getFrame(50).getWidth(0);
                    noteHeight = GameScreen.hudSprite.getFrame(50).getHeight(0);
                break;
                default:
                break;
            }
            // posY is the actor's foot line (body boxes elsewhere span posY - height to posY), so
            // subtracting body and note heights puts the note's top edge just above the head; it
            // is then centred on posX in screen space.
            int top = posY - body.getHeight(0) - noteHeight;
            switch (type) {
                case 0:
                    // Type 0's note is raised 12 px like its edge marker.
                    GameScreen.hudSprite.drawFrame(g, facing == 0 ? 47 : 46, posX - noteWidth / 2 - level.camera.getX(), top - 12 - level.camera.getY(), 0);
                break;
                case 2:
                    GameScreen.hudSprite.drawFrame(g, facing == 0 ? 49 : 48, posX - noteWidth / 2 - level.camera.getX(), top - level.camera.getY(), 0);
                break;
                case 3:
                    GameScreen.hudSprite.drawFrame(g, facing == 0 ? 51 : 50, posX - noteWidth / 2 - level.camera.getX(), top - level.camera.getY(), 0);
                break;
                default:
                break;
            }
            // The same timer overlay as on the edge marker, clipped from the note's left edge and
            // from its top plus the per-second offset.
            if (
                (type == 0 && body.getAnimation() == 13) ||
                (type == 2 && body.getAnimation() == 8) ||
                (type == 3 && body.getAnimation() == 9)
            ) {
                switch (type) {
                    case 0:
                        g.setClip(posX - noteWidth / 2 - level.camera.getX(), top - level.camera.getY() + GameScreen.hudSprite.getFrame(56).getHeight(0) / 30 * seconds, 240, 320);
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 56 : 55, posX - noteWidth / 2 - level.camera.getX(), top - 12 - level.camera.getY(), 0);
                    break;
                    case 2:
                        g.setClip(posX - noteWidth / 2 - level.camera.getX(), top - level.camera.getY() + GameScreen.hudSprite.getFrame(58).getHeight(0) / 30 * seconds, 240, 320);
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 58 : 57, posX - noteWidth / 2 - level.camera.getX(), top - level.camera.getY(), 0);
                    break;
                    case 3:
                        g.setClip(posX - noteWidth / 2 - level.camera.getX(), top - level.camera.getY() + GameScreen.hudSprite.getFrame(59).getHeight(0) / 28 * seconds, 240, 320);
                        GameScreen.hudSprite.drawFrame(g, facing == 0 ? 60 : 59, posX - noteWidth / 2 - level.camera.getX(), top - level.camera.getY(), 0);
                    break;
                    default:
                    break;
                }
                g.setClip(0, 0, 240, 320);
            }
        }
    }

    /**
     * Counts whole seconds in body time: the first call latches startTime, and once 1000 units
     * have passed since the latch seconds goes up by one and the latch moves to now. Example:
     * latched at 2000, a call at 3100 adds one second and relatches at 3100. A long gap between
     * calls still adds only one.
     */
    public void updateTimer() {
        if (startTime == 0) {
            startTime = body.getTime();
        }
        if ((body.getTime() - startTime) >= 1000) {
            seconds++;
            startTime = body.getTime();
        }
        // Logs the body's animation duration and elapsed time on every call.
        GameScreen.log("duration:" + body.getDuration());
        GameScreen.log("time el:" + body.getTime());
    }

    /**
     * Called when the actor reaches toNode: turns around at either route end, moves one node on,
     * and derives speedX, state, facing, slope and slopeDir from the new segment.
     */
    public void advanceWaypoint() {
        // Forward end: the slot after toNode is empty. Velocity is zeroed, reversed set and the
        // end recorded in rightEnd, so the step below goes back one node. Example: nodes 0 to 3
        // with slot 4 empty, arriving at 3 gives rightEnd {3, x of node 3}, fromNode 3 and toNode
        // 2.
        if (path.elementAt(toNode + 1) == null && !reversed) {
            speedX = 0;
            speedY = 0;
            reversed = true;
            rightEnd[0] = toNode;
            rightEnd[1] = ((Node)path.elementAt(toNode)).x;
        } else if (reversed == true && toNode == 0) {
            speedX = 0;
            speedY = 0;
            reversed = false;
            leftEnd[0] = toNode;
            leftEnd[1] = ((Node)path.elementAt(toNode)).x;
        }
        if (reversed == false) {
            fromNode = toNode;
            ++toNode;
        } else {
            fromNode = toNode;
            --toNode;
        }

        // Direction from the two x values: leftward gives speedX -speed, state 1 and facing 0;
        // rightward gives +speed, state 2 and facing 1; equal x sets speedX 0 and leaves state and
        // facing as they were.
        if (((Node)path.elementAt(fromNode)).x > ((Node)path.elementAt(toNode)).x) {
            speedX = -speed;
            state = 1;
            facing = 0;
        } else if (((Node)path.elementAt(fromNode)).x < ((Node)path.elementAt(toNode)).x) {
            speedX = speed;
            state = 2;
            facing = 1;
        } else if (((Node)path.elementAt(fromNode)).x == ((Node)path.elementAt(toNode)).x) {
            speedX = 0;
        }

        // A y difference above 1 counts as a slope; y grows downward, so slopeDir is 2 when the
        // next node has larger y and 1 when smaller. Example: from (100, 200) to (160, 180)
        // differs by 20, giving slope true and slopeDir 1.
        int thresh = 1;

        if (Math.abs(((Node)path.elementAt(fromNode)).y - ((Node)path.elementAt(toNode)).y) > thresh) {
            slope = true;
            if (((Node)path.elementAt(fromNode)).y < ((Node)path.elementAt(toNode)).y) {
                slopeDir = 2;
            } else if (((Node)path.elementAt(fromNode)).y > ((Node)path.elementAt(toNode)).y) {
                slopeDir = 1;
            }
        } else {
            slope = false;
            slopeDir = 0;
        }
    }

    /**
     * Runs one frame of this actor's behaviour. hit holds the player's hitboxes in screen
     * coordinates, or null to skip every sight, hearing and chase check. After the type's state
     * switch come the hitbox checks, then the shared warning flags are rebuilt; some type 1
     * branches return early and skip both.
     */
    public void update(Hitbox[] hit) {
        // The body advances by 1.5 frame times. Its return value, stored in finished, acts as
        // 'still playing': a state waiting on an animation moves on only once it is false, and
        // forcing it false ends a reaction early.
        boolean finished = body.advance(3 * GameScreen.frameTime / 2);
        switch (type) {
            case 0: {
                switch (state) {
                    case 0:
                        // In mode 6 the actor in slot 5 never leaves the pause: it sets animation
                        // 1 again every time it runs out.
                        if (GameScreen.mode != 6 || slot != 5) {
                            // When the pause animation ends, walking resumes in the direction of
                            // speedX: negative gives state 1 and facing 0, otherwise state 2 and
                            // facing 1.
                            if (!finished) {
                                state = 1;
                                body.setAnimation(0);
                                if (speedX < 0) {
                                    facing = 0;
                                    state = 1;
                                } else {
                                    facing = 1;
                                    state = 2;
                                }
                            }
                        } else {
                            if (!finished) {
                                body.setAnimation(1);
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        // Walking moves x only; y follows from the slope interpolation below.
                        posX += speedX;
                        path.elementAt(0);

                        // With both speeds 0 the actor is pinned to its from node; this also
                        // places an actor just reset onto node 0 before the arrival test below
                        // moves it on.
                        if (speedX == 0 && speedY == 0) {
                            posX = ((Node)path.elementAt(fromNode)).x;
                            posY = ((Node)path.elementAt(fromNode)).y;
                        }

                        // Arrival test: a 5 by 5 box at the actor against a 10 by 10 box at the
                        // target node, so an exact match of coordinates is not needed.
                        if (level.overlaps(posX, posY, 5, 5, ((Node)path.elementAt(toNode)).x, ((Node)path.elementAt(toNode)).y, 10, 10)) {
                            // A kind 0 node is a stop: after stepping on, the actor pauses in
                            // state 0 on animation 1, facing against its new direction until the
                            // pause ends.
                            if (((Node)path.elementAt(toNode)).kind == 0) {
                                advanceWaypoint();
                                if (speedX < 0) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                state = 0;
                                body.setAnimation(1);
                            } else {
                                advanceWaypoint();
                            }
                        }
                        // Slope height by linear interpolation between the two nodes with integer
                        // division. Example: from (0, 100) to (50, 150) at posX 20 gives 100 + 50
                        // * 20 / 50 = 120. speedY ends as the old y minus the new y, so it is
                        // nonzero only while moving on a slope.
                        if (slope) {
                            speedY = posY;
                            posY = ((Node) path.elementAt(fromNode)).y + (((Node) path.elementAt(toNode)).y - ((Node) path.elementAt(fromNode)).y) * (posX - ((Node) path.elementAt(fromNode)).x) / (((Node) path.elementAt(toNode)).x - ((Node) path.elementAt(fromNode)).x);
                            speedY -= posY;
                        } else {
                            speedY = 0;
                        }

                        // Hearing: only while the player is in state 7, 8, 9, 3 or 4 and both
                        // actor and player lie in the 240 by 320 view. The player's posX and posY
                        // are screen coordinates, which is why the camera position is added to
                        // them.
                        if (hit != null && (
                            GameScreen.player.state == 7 ||
                            GameScreen.player.state == 8 ||
                            GameScreen.player.state == 9 ||
                            GameScreen.player.state == 3 ||
                            GameScreen.player.state == 4
                        ) &&
                        level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                        level.overlaps(
                            GameScreen.player.posX + level.camera.getX() - GameScreen.player.animator.getWidth(0) / 2,
                            GameScreen.player.posY + level.camera.getY() - GameScreen.player.animator.getHeight(0),
                            GameScreen.player.animator.getWidth(0),
                            GameScreen.player.animator.getHeight(0),
                            level.camera.getX(),
                            level.camera.getY(),
                            240,
                            320) &&
                        level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) && GameScreen.player.state != 22) {

                            // Any hitbox inside the hearing box behind the actor starts reaction
                            // state 25 with animation 11.
                            for (int i = 0; i < hit.length; i++) {
                                if (inEarshot(hit[i].x, hit[i].y, hit[i].width, hit[i].height)) {
                                    if (GameScreen.player.state != 22) {
                                        state = 25;
                                        body.setAnimation(11);
                                    }
                                }
                            }
                        }

                    break;
                    case 25:
                        // If player.extra is 1 while the player is in state 3 or 4, the reaction
                        // is cut short as though its animation had ended.
                        if (GameScreen.player.extra == 1) {
                            if (GameScreen.player.state == 3 || GameScreen.player.state == 4) {
                                finished = false;
                            }
                        }
                        // On frame 4 the actor briefly faces against its motion, checks for the
                        // player with chasePlayer, which may alert it or end the phase, and then
                        // faces along speedX again.
                        if (body.getFrame() == 4) {
                            if (speedX < 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }

                            if (hit != null) {
                                chasePlayer(hit);
                            }
                            if (speedX > 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }

                        }
                        // When the reaction ends: if the actor is on screen and the player not in
                        // state 22, or the extra-1 case applies, it checks chasePlayer once more
                        // and keeps chasePlayer's facing toward the player only if it is now
                        // alerted; otherwise it faces along its motion. Either way animation 0
                        // resumes.
                        if (!finished) {

                            if (
                                (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) && GameScreen.player.state != 22) ||
                                (GameScreen.player.extra == 1 && (GameScreen.player.state == 3 || GameScreen.player.state == 4))
                            ) {
                                if (speedX < 0) {
                                    facing = 1;
                                    state = 2;
                                } else {
                                    facing = 0;
                                    state = 1;
                                }
                                if (hit != null) {
                                    chasePlayer(hit);
                                }

                                if (!alerted) {
                                    if (speedX > 0) {
                                        facing = 1;
                                        state = 2;
                                    } else {
                                        facing = 0;
                                        state = 1;
                                    }
                                }
                                body.setAnimation(0);
                            } else {
                                if (speedX < 0) {
                                    facing = 0;
                                    state = 1;
                                } else {
                                    facing = 1;
                                    state = 2;
                                }
                                body.setAnimation(0);
                            }
                        }
                    break;
                    // Hit state: once animation 13 runs out, the actor goes into the state 25
                    // reaction on animation 11.
                    case 34:
                        if (!finished) {
                            state = 25;
                            body.setAnimation(11);
                        }
                        break;
                    default:
                        break;
                }

                // The body's current frame boxes are fetched and moved into screen space, in
                // place, by collidesWithHazard; checkHit below relies on them already being in
                // screen space, so the two calls must keep this order.
                Hitbox[] bounds = new Hitbox[body.getCount()];
                for (int i = 0; i < bounds.length; i++) {
                    bounds[i] = new Hitbox();
                }
                body.lookup(0, bounds);
                collidesWithHazard(bounds);

                // chasePlayer runs every frame except in hit state 34, while GameScreen.deathState
                // is 1 to 4, and for slot 4 in mode 3.
                if (hit != null && state != 34 && GameScreen.deathState != 1 && GameScreen.deathState != 2 && GameScreen.deathState != 4 && GameScreen.deathState != 3 && !(GameScreen.mode == 3 && slot == 4)) {
                    chasePlayer(hit);
                }

                // A thrown-item hit counts only while the actor is on screen and starts hit state
                // 34 with animation 13; the slot 5 actor in mode 6, area 4 is exempt.
                if (!(GameScreen.mode == 6 && slot == 5 && level.areaId == 4)) {
                    if (checkHit(bounds)) {
                        if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)) {
                            state = 34;
                            body.setAnimation(13);
                        }
                    }
                }

            }
            break;

            case 1: {
                switch (state) {
                    // Type 1's pause ends the same way as type 0's, resuming animation 0.
                    case 0:
                        if (!finished) {
                            state = 1;
                            body.setAnimation(0);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    case 1:
                    case 2:
                        posX += speedX;
                        posY += speedY;
                        path.elementAt(0);

                        if (speedX == 0 && speedY == 0) {
                            posX = ((Node)path.elementAt(fromNode)).x;
                            posY = ((Node)path.elementAt(fromNode)).y;
                        }

                        if (level.overlaps(posX, posY, 5, 5, ((Node)path.elementAt(toNode)).x, ((Node)path.elementAt(toNode)).y, 10, 10)) {
                            // Node kinds on arrival: 0 pauses, 2 starts state 33 with animation 4,
                            // 3 starts state 34 with animation 5, and 4 starts state 33 only when
                            // MathUtil.randomBelow(.., 3) yields 0; any other kind just moves on.
                            if (((Node)path.elementAt(toNode)).kind == 0) {
                                advanceWaypoint();
                                if (speedX < 0) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }
                                state = 0;
                                body.setAnimation(1);
                            } else if (((Node)path.elementAt(toNode)).kind == 2) {
                                advanceWaypoint();
                                state = 33;
                                body.setAnimation(4);
                            } else if (((Node)path.elementAt(toNode)).kind == 3) {
                                advanceWaypoint();
                                state = 34;
                                body.setAnimation(5);
                            } else if (((Node)path.elementAt(toNode)).kind == 4) {
                                advanceWaypoint();
                                if (MathUtil.randomBelow(new Random(), 3) == 0) {
                                    state = 33;
                                    body.setAnimation(4);
                                }
                            } else {
                                advanceWaypoint();
                            }
                        }
                        if (slope) {
                            posY = ((Node) path.elementAt(fromNode)).y + (((Node) path.elementAt(toNode)).y - ((Node) path.elementAt(fromNode)).y) * (posX - ((Node) path.elementAt(fromNode)).x) / (((Node) path.elementAt(toNode)).x - ((Node) path.elementAt(fromNode)).x);
                        }
                    break;
                    // State 33 resumes walking when its animation runs out.
                    case 33:
                        if (!finished) {
                            state = 1;
                            body.setAnimation(0);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    case 34:
                        // State 34 differs by mode; in mode 0 the actor watches the actor at
                        // sprite index 1.
                        switch (GameScreen.mode) {
                            case 0: {
                                PatrolActor other = (PatrolActor) GameScreen.sprites.elementAt(1);
                                if (barkCounter < 30) {
                                    barkCounter++;
                                }
                                // Within 70 px of the player horizontally it switches to state 36
                                // and faces away: facing 0, toward smaller x, when it is left of
                                // the player.
                                if (Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) <= 70) {
                                    state = 36;
                                    body.setAnimation(0);
                                    if (posX < GameScreen.player.posX + level.camera.getX()) {
                                        facing = 0;
                                    } else {
                                        facing = 1;
                                    }
                                }
                                // If the actor at sprite index 1 is on screen, GameScreen.animType
                                // is not 1, 2 or 3 and this actor's alarm has already run, it is
                                // marked noticed and enters state 37 facing opposite to that
                                // actor's facing.
                                if (level.overlaps(other.posX - other.body.getWidth(0) / 2, other.posY - other.body.getHeight(0), other.body.getWidth(0), other.body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)
                                        && GameScreen.animType != 2 && GameScreen.animType != 1 && GameScreen.animType != 3 && alarmed) {
                                    noticed = true;
                                    body.setAnimation(6);
                                    state = 37;
                                    if (other.facing == 0) {
                                        facing = 1;
                                    } else {
                                        facing = 0;
                                    }
                                }
                                GameScreen.log("barkCounter: " + barkCounter);
                                // Alarm condition, shared with states 36 and 37: not yet alarmed
                                // in mode 0, and either 30 updates counted, or any count while in
                                // area 3 or 4 with the camera past 89 * scaleX, or posX outside 65
                                // to 100 times scaleX. Example: with scaleX 10, posX 1005 is past
                                // 1000 and fires at once.
                                if (!alarmed && GameScreen.mode == 0 && (barkCounter >= 30
                                        || barkCounter > 0 && (level.areaId == 3 || level.areaId == 4) && level.camera.getX() > level.scaleX * 89
                                        || posX > 100 * level.scaleX || posX < 65 * level.scaleX)) {
                                    // send the actor in slot 1 along its route
                                    GameScreen.activeIndex = 1;
                                    // The cutscene pan is set up on GameScreen: node 0 to node 1,
                                    // duration 10 and range 12, with dirY 3 when the helper's
                                    // first node lies below the player's world y and 0 otherwise.
                                    GameScreen.panFromNode = 0;
                                    GameScreen.panToNode = 1;
                                    GameScreen.duration = 10;
                                    GameScreen.effectRange = 12;
                                    GameScreen.dirX = 1;
                                    PatrolActor helper = (PatrolActor) GameScreen.sprites.elementAt(GameScreen.activeIndex);
                                    Node start = (Node) helper.path.elementAt(GameScreen.panFromNode);
                                    if (start.y > GameScreen.player.posY + level.camera.getY()) {
                                        GameScreen.dirY = 3;
                                    } else {
                                        GameScreen.dirY = 0;
                                    }
                                    // The helper is reset onto node 0 with both node indices equal
                                    // and zero speed; marking node 0 as kind 1 keeps it out of the
                                    // kind 0 pause branch when it is next reached.
                                    helper.fromNode = GameScreen.panFromNode;
                                    helper.toNode = GameScreen.panFromNode;
                                    start.kind = 1;
                                    helper.speedX = 0;
                                    helper.speedY = 0;
                                    helper.posX = start.x;
                                    helper.posY = start.y;
                                    helper.state = 1;
                                    helper.facing = 0;
                                    helper.body.setAnimation(0);
                                    // update(null) runs one step for the helper without sight or
                                    // hearing checks; in the walking code of types 0 to 4, zero
                                    // speed pins it on node 0, it finds itself at its target node,
                                    // and advanceWaypoint sends it toward node 1.
                                    helper.update(null);
                                    // animType 1 and cutsceneActive start the cutscene, the
                                    // current camera position is kept as the anchor, and alarmed
                                    // makes this block one-shot.
                                    GameScreen.animType = 1;
                                    level.cutsceneActive = true;
                                    GameScreen.anchorX = (short) level.camera.getX();
                                    GameScreen.anchorY = (short) level.camera.getY();
                                    alarmed = true;
                                }
                                break;
                            }
                            // In mode 3, state 34 keeps the actor at sprite index 4 awake and
                            // counts toward 30, after which the same setup runs for that actor,
                            // starting it in state 0 on animation 14 facing 1, with dirX 2 and
                            // dirY 0.
                            case 3:
                                if (!((PatrolActor) GameScreen.sprites.elementAt(4)).awake) {
                                    ((PatrolActor) GameScreen.sprites.elementAt(4)).awake = true;
                                }
                                if (barkCounter < 30) {
                                    barkCounter++;
                                }
                                if (!alarmed && barkCounter >= 30 && GameScreen.mode == 3) {
                                    // send the actor in slot 4 along its route
                                    GameScreen.activeIndex = 4;
                                    GameScreen.panFromNode = 0;
                                    GameScreen.panToNode = 1;
                                    GameScreen.duration = 10;
                                    GameScreen.effectRange = 12;
                                    GameScreen.dirX = 2;
                                    GameScreen.dirY = 0;
                                    PatrolActor helper = (PatrolActor) GameScreen.sprites.elementAt(GameScreen.activeIndex);
                                    Node start = (Node) helper.path.elementAt(GameScreen.panFromNode);
                                    helper.fromNode = GameScreen.panFromNode;
                                    helper.toNode = GameScreen.panFromNode;
                                    start.kind = 1;
                                    helper.speedX = 0;
                                    helper.speedY = 0;
                                    helper.posX = start.x;
                                    helper.posY = start.y;
                                    helper.state = 0;
                                    helper.facing = 1;
                                    helper.body.setAnimation(14);
                                    helper.update(null);
                                    GameScreen.animType = 1;
                                    level.cutsceneActive = true;
                                    GameScreen.anchorX = (short) level.camera.getX();
                                    GameScreen.anchorY = (short) level.camera.getY();
                                    alarmed = true;
                                }
                                break;
                            default:
                                break;
                        }
                        // If animation 5 has run out it is set again, so it keeps looping while in
                        // state 34.
                        if (body.getAnimation() == 5 && !finished) {
                            body.setAnimation(5);
                        }
                    break;
                    // Flee state: within 100 px of the player it moves 9 px per update away from
                    // the player; further away it turns round and goes back to state 34 on
                    // animation 5.
                    case 36:
                        if (barkCounter < 30) {
                            barkCounter++;
                        }
                        if (Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) <= 100) {
                            state = 36;
                            if (posX > GameScreen.player.posX + level.camera.getX()) {
                                posX += 9;
                                // Reaching x 1650, or going below 30 * scaleX, switches to state
                                // 37 and returns at once, skipping the hitbox checks and the
                                // end-of-update flag rebuild for this frame.
                                if (posX > 1650) {
                                    state = 37;
                                    facing = 1;
                                    return;
                                }
                            } else {
                                posX -= 9;
                                if (posX < 30 * level.scaleX) {
                                    state = 37;
                                    // At the low end it faces 1 when still on screen and 0
                                    // otherwise.
                                    if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)) {
                                        facing = 1;
                                        return;
                                    }
                                    facing = 0;
                                    return;
                                }
                            }
                        } else {
                            if (facing == 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }
                            state = 34;
                            body.setAnimation(5);
                        }
                        if (!alarmed && GameScreen.mode == 0 && (barkCounter >= 30
                                || barkCounter > 0 && (level.areaId == 3 || level.areaId == 4) && level.camera.getX() > level.scaleX * 89
                                || posX > 100 * level.scaleX || posX < 65 * level.scaleX)) {
                            GameScreen.activeIndex = 1;
                            GameScreen.panFromNode = 0;
                            GameScreen.panToNode = 1;
                            GameScreen.duration = 10;
                            GameScreen.effectRange = 12;
                            GameScreen.dirX = 1;
                            PatrolActor helper = (PatrolActor) GameScreen.sprites.elementAt(GameScreen.activeIndex);
                            Node start = (Node) helper.path.elementAt(GameScreen.panFromNode);
                            if (start.y > GameScreen.player.posY + level.camera.getY()) {
                                GameScreen.dirY = 3;
                            } else {
                                GameScreen.dirY = 0;
                            }
                            helper.fromNode = GameScreen.panFromNode;
                            helper.toNode = GameScreen.panFromNode;
                            start.kind = 1;
                            helper.speedX = 0;
                            helper.speedY = 0;
                            helper.posX = start.x;
                            helper.posY = start.y;
                            helper.state = 1;
                            helper.facing = 0;
                            helper.body.setAnimation(0);
                            helper.update(null);
                            GameScreen.animType = 1;
                            level.cutsceneActive = true;
                            GameScreen.anchorX = (short) level.camera.getX();
                            GameScreen.anchorY = (short) level.camera.getY();
                            alarmed = true;
                        }
                    break;
                    case 37:
                        // State 37 walks 9 px per update in the facing direction; while the
                        // noticed animation 6 still plays it returns early, and when that
                        // animation ends the actor turns round on animation 0.
                        if (noticed && body.getAnimation() == 6 && finished) {
                            return;
                        }
                        if (body.getAnimation() == 6 && !finished) {
                            body.setAnimation(0);
                            if (facing == 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }
                        }
                        if (facing == 1) {
                            posX += 9;
                        } else {
                            posX -= 9;
                        }
                        if (!alarmed && GameScreen.mode == 0 && (barkCounter >= 30
                                || barkCounter > 0 && (level.areaId == 3 || level.areaId == 4) && level.camera.getX() > level.scaleX * 89
                                || posX > 100 * level.scaleX || posX < 65 * level.scaleX)) {
                            GameScreen.activeIndex = 1;
                            GameScreen.panFromNode = 0;
                            GameScreen.panToNode = 1;
                            GameScreen.duration = 10;
                            GameScreen.effectRange = 12;
                            GameScreen.dirX = 1;
                            PatrolActor helper = (PatrolActor) GameScreen.sprites.elementAt(GameScreen.activeIndex);
                            Node start = (Node) helper.path.elementAt(GameScreen.panFromNode);
                            if (start.y > GameScreen.player.posY + level.camera.getY()) {
                                GameScreen.dirY = 3;
                            } else {
                                GameScreen.dirY = 0;
                            }
                            helper.fromNode = GameScreen.panFromNode;
                            helper.toNode = GameScreen.panFromNode;
                            start.kind = 1;
                            helper.speedX = 0;
                            helper.speedY = 0;
                            helper.posX = start.x;
                            helper.posY = start.y;
                            helper.state = 1;
                            helper.facing = 0;
                            helper.body.setAnimation(0);
                            helper.update(null);
                            GameScreen.animType = 1;
                            level.cutsceneActive = true;
                            GameScreen.anchorX = (short) level.camera.getX();
                            GameScreen.anchorY = (short) level.camera.getY();
                            alarmed = true;
                        }
                    break;
                    // State 39 follows a hit: when its animation runs out the actor goes back to
                    // state 34 on animation 5.
                    case 39:
                        if (!finished) {
                            state = 34;
                            body.setAnimation(5);
                        }
                    break;
                    default:
                    break;
                }

                Hitbox[] bounds = new Hitbox[body.getCount()];
                for (int i = 0; i < bounds.length; i++) {
                    bounds[i] = new Hitbox();
                }
                body.lookup(0, bounds);
                collidesWithHazard(bounds);

                // A thrown-item hit on screen starts state 39 with animation 7, a 500 vibration
                // and a screen shake with zeroed offsets; it also releases the actor at sprite
                // index 0 from state 32 by clearing its reachedEnd.
                if (checkHit(bounds) && level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)) {
                    state = 39;
                    body.setAnimation(7);
                    GameScreen.vibrate = true;
                    GameScreen.vibrateDuration = 500;
                    GameScreen.shake = true;
                    GameScreen.shakeOffsetX = 0;
                    GameScreen.shakeOffsetY = 0;
                    if (((PatrolActor) GameScreen.sprites.elementAt(0)).state == 32) {
                        ((PatrolActor) GameScreen.sprites.elementAt(0)).reachedEnd = false;
                    }
                }

                // Sight check for type 1, skipped in states 38 and 39: the first hitbox in view
                // before noticed is set alerts the actor, wakes sprite 1 (mode 0) or 4 (mode 3),
                // turns it toward the player and starts state 34. Each box not in view clears
                // alerted, so once noticed is set, alerted is cleared on every later pass.
                if (hit != null && state != 38 && state != 39) {
                    for (int i = 0; i < hit.length; i++) {
                        if (inView(hit[i].x, hit[i].y, hit[i].width, hit[i].height) && !noticed) {
                            alerted = true;
                            switch (GameScreen.mode) {
                                case 0:
                                    ((PatrolActor) GameScreen.sprites.elementAt(1)).awake = true;
                                break;
                                case 3:
                                    ((PatrolActor) GameScreen.sprites.elementAt(4)).awake = true;
                                break;
                                default:
                                break;
                            }
                            if (posX > GameScreen.player.posX + level.camera.getX()) {
                                facing = 0;
                            } else {
                                facing = 1;
                            }
                            noticed = true;
                            // Animation 5 is set only when the actor was not already in state 34,
                            // so an ongoing state 34 animation is left running.
                            if (state != 34) {
                                body.setAnimation(5);
                            }
                            state = 34;
                            break;
                        }
                        alerted = false;
                    }
                }
            }
            break;

            case 2: {
                switch (state) {
                    case 0:
                        if (!finished) {
                            state = 1;
                            body.setAnimation(0);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    case 1:
                    case 2:
                        posX += speedX;
                        // Type 2's walking, arrival and slope code match type 0's.
                        if (speedX == 0 && speedY == 0) {
                            posX = ((Node)path.elementAt(fromNode)).x;
                            posY = ((Node)path.elementAt(fromNode)).y;
                        }

                        if (level.overlaps(posX, posY, 5, 5, ((Node)path.elementAt(toNode)).x, ((Node)path.elementAt(toNode)).y, 10, 10)) {
                            if (((Node)path.elementAt(toNode)).kind == 0) {
                                advanceWaypoint();

                                if (speedX < 0) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                state = 0;
                                body.setAnimation(1);
                            } else {
                                advanceWaypoint();
                            }

                            // After arriving at node 0 with both route ends already recorded,
                            // which takes one full round trip, a random stop position is picked
                            // and a coin flip chooses the pass it applies to.
                            if (!(fromNode != 0 || leftEnd[1] == -1)) {
                                if (!(rightEnd[1] == -1)) {
                                    awaitingTarget = true;
                                    pickRandomTarget();
                                    if (MathUtil.randomBelow(new Random(), 2) == 0) {
                                        targetRandom = true;
                                    } else {
                                        targetRandom = false;
                                    }
                                }
                            }
                        }

                        // Only x is compared, since both boxes share y 10; the stop fires on the
                        // reversed pass when targetRandom is set and on the forward pass
                        // otherwise, starting state 26 with animation 7 and clearing the request.
                        if (awaitingTarget && level.overlaps(posX, 10, 10, 10, targetX, 10, 10, 10)) {
                            if (targetRandom && reversed || !targetRandom && !reversed) {
                                awaitingTarget = false;
                                state = 26;
                                body.setAnimation(7);
                            }
                        }

                        if (slope) {
                            speedY = posY;
                            posY = ((Node) path.elementAt(fromNode)).y + (((Node) path.elementAt(toNode)).y - ((Node) path.elementAt(fromNode)).y) * (posX - ((Node) path.elementAt(fromNode)).x) / (((Node) path.elementAt(toNode)).x - ((Node) path.elementAt(fromNode)).x);
                            speedY -= posY;
                        } else {
                            speedY = 0;
                        }

                        // Hearing as for type 0, but the player-state filter is applied per hitbox
                        // and the reaction is state 26 with animation 7.
                        if (
                            hit != null &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            level.overlaps(GameScreen.player.posX + level.camera.getX() - GameScreen.player.animator.getWidth(0) / 2,
                            GameScreen.player.posY + level.camera.getY() - GameScreen.player.animator.getHeight(0), GameScreen.player.animator.getWidth(0), GameScreen.player.animator.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            GameScreen.player.state != 22
                        ) {

                            for (int i = 0; i < hit.length; i++) {
                                if (
                                    inEarshot(hit[i].x, hit[i].y, hit[i].width, hit[i].height) &&
                                    GameScreen.player.state != 22 &&
                                    (GameScreen.player.state == 7 ||
                                    GameScreen.player.state == 8 ||
                                    GameScreen.player.state == 9 ||
                                    GameScreen.player.state == 3 ||
                                    GameScreen.player.state == 4)
                                ) {
                                    state = 26;
                                    body.setAnimation(7);
                                }
                            }

                        }
                    break;
                    // State 26 serves both hearing and the random stop; the extra-1 and frame-4
                    // handling match type 0's state 25.
                    case 26:
                        if (GameScreen.player.extra == 1) {
                            if (
                                GameScreen.player.state == 3 ||
                                GameScreen.player.state == 4
                            ) {
                                finished = false;
                            }
                        }

                        if (body.getFrame() == 4) {
                            if (speedX < 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }

                            if (hit != null) {
                                chasePlayer(hit);
                            }

                            if (speedX > 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }
                        }

                        // When it ends, facing and state are flipped and chasePlayer checked; an
                        // alerted on-screen actor just resumes animation 0, otherwise it turns
                        // back along its route.
                        if (!finished) {
                            if (facing == 0) {
                                facing = 1;
                                state = 2;
                            } else {
                                facing = 0;
                                state = 1;
                            }

                            if (hit != null) {
                                chasePlayer(hit);
                            }

                            if (
                                level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                                GameScreen.player.state != 22 &&
                                alerted
                            ) {
                                body.setAnimation(0);
                            } else {
                                if (speedX < 0) {
                                    facing = 1;
                                    state = 2;
                                } else {
                                    facing = 0;
                                    state = 1;
                                }
                                body.setAnimation(0);
                                // turn back along the path
                                byte swap = (byte) fromNode;
                                fromNode = toNode;
                                toNode = swap;
                                reversed = !reversed;
                                speedX = -speedX;
                            }
                        }
                    break;
                    // Hit state for type 2: after animation 8 it goes into the state 26 reaction.
                    case 35:
                        if (!finished) {
                            state = 26;
                            body.setAnimation(7);
                        }
                    break;
                    default:
                    break;
                }

                // chasePlayer runs unless in hit state 35 or while deathState is 1 to 4; a
                // thrown-item hit on screen then starts state 35 with animation 8.
                if (hit != null && state != 35 && GameScreen.deathState != 1 && GameScreen.deathState != 2 && GameScreen.deathState != 4 && GameScreen.deathState != 3) {
                    chasePlayer(hit);
                }

                Hitbox[] bounds = new Hitbox[body.getCount()];
                for (int i = 0; i < bounds.length; i++) {
                    bounds[i] = new Hitbox();
                }
                body.lookup(0, bounds);
                collidesWithHazard(bounds);

                if (checkHit(bounds)) {
                    if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)) {
                        state = 35;
                        body.setAnimation(8);
                    }
                }
            }
            break;

            case 3: {
                switch (state) {
                    case 0:
                        if (!finished) {
                            state = 1;
                            body.setAnimation(0);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    case 1:
                    case 2:
                        // Type 3 walks like type 0.
                        posX += speedX;
                        if (speedX == 0 && speedY == 0) {
                            posX = ((Node)path.elementAt(fromNode)).x;
                            posY = ((Node)path.elementAt(fromNode)).y;
                        }

                        if (level.overlaps(posX, posY, 5, 5, ((Node)path.elementAt(toNode)).x, ((Node)path.elementAt(toNode)).y, 10, 10)) {
                            if (((Node)path.elementAt(toNode)).kind == 0) {
                                advanceWaypoint();
                                if (speedX < 0) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                state = 0;
                                body.setAnimation(1);
                            } else {
                                advanceWaypoint();
                            }

                            // Arriving at node 0 arms the trigger checks below.
                            if (fromNode == 0) {
                                triggered = true;
                            }
                        }

                        // With the trigger armed, the actor on screen and the player in state 22,
                        // it reacts when the area matches its from node's zone and the player is
                        // behind it by more than three body widths: to its right while facing 0,
                        // to its left while facing 1. Example: body width 20, facing 0, posX 300
                        // and the player at world x 370 is 70 px behind and triggers.
                        if (
                            triggered &&
                            GameScreen.player.state == 22 &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)
                        ) {
                            int yDiff = GameScreen.player.posY + level.camera.getY() - posY;
                            int distance = yDiff < 0 ? -yDiff : yDiff;
                            if (
                                level.areaId == ((Node)path.elementAt(fromNode)).zone &&
                                (facing == 0 && posX < GameScreen.player.posX + level.camera.getX() && Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) > body.getWidth(0) * 3 ||
                                facing == 1 && posX > GameScreen.player.posX + level.camera.getX() && Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) > body.getWidth(0) * 3)
                            ) {
                                state = 28;
                                body.setAnimation(8);
                                triggered = false;
                            }
                        }

                        // For player state 13 the same behind-the-actor test needs only one body
                        // width and has no zone check.
                        if (
                            triggered &&
                            GameScreen.player.state == 13 &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            (facing == 0 && posX < GameScreen.player.posX + level.camera.getX() && Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) > body.getWidth(0) ||
                            facing == 1 && posX > GameScreen.player.posX + level.camera.getX() && Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) > body.getWidth(0))
                        ) {
                            state = 28;
                            body.setAnimation(8);
                            triggered = false;
                        }

                        if (slope) {
                            speedY = posY;
                            posY = ((Node) path.elementAt(fromNode)).y + (((Node) path.elementAt(toNode)).y - ((Node) path.elementAt(fromNode)).y) * (posX - ((Node) path.elementAt(fromNode)).x) / (((Node) path.elementAt(toNode)).x - ((Node) path.elementAt(fromNode)).x);
                            speedY -= posY;
                        } else {
                            speedY = 0;
                        }

                        // Hearing as for type 2, leading to state 28 with animation 8.
                        if (
                            hit != null &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            level.overlaps(GameScreen.player.posX + level.camera.getX() - GameScreen.player.animator.getWidth(0) / 2, GameScreen.player.posY + level.camera.getY() - GameScreen.player.animator.getHeight(0), GameScreen.player.animator.getWidth(0), GameScreen.player.animator.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            GameScreen.player.state != 22
                        ) {

                            for (int i = 0; i < hit.length; i++) {
                                if (
                                    inEarshot(hit[i].x, hit[i].y, hit[i].width, hit[i].height) &&
                                    GameScreen.player.state != 22 &&
                                    (GameScreen.player.state == 7 ||
                                    GameScreen.player.state == 8 ||
                                    GameScreen.player.state == 9 ||
                                    GameScreen.player.state == 3 ||
                                    GameScreen.player.state == 4)
                                ) {
                                    state = 28;
                                    body.setAnimation(8);
                                }
                            }
                        }
                    break;
                    // State 27 ends like type 0's reaction, without turning back along the route.
                    case 27:
                        if (GameScreen.player.extra == 1) {
                            if (GameScreen.player.state == 3 || GameScreen.player.state == 4) {
                                finished = false;
                            }
                        }

                        if (body.getFrame() == 4) {
                            if (speedX < 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }

                            if (hit != null) {
                                chasePlayer(hit);
                            }

                            if (speedX > 0) {
                                facing = 1;
                            } else {
                                facing = 0;
                            }
                        }

                        if (!finished) {
                            if (speedX < 0) {
                                facing = 1;
                                state = 2;
                            } else {
                                facing = 0;
                                state = 1;
                            }

                            if (hit != null) {
                                chasePlayer(hit);
                            }

                            if (
                                level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                                GameScreen.player.state != 22 &&
                                alerted
                            ) {
                                body.setAnimation(0);
                            } else {
                                if (speedX < 0) {
                                    facing = 0;
                                    state = 1;
                                } else {
                                    facing = 1;
                                    state = 2;
                                }
                                body.setAnimation(0);
                            }
                        }
                        break;
                    // When animation 8 runs out, the camera position is stored and a shake of
                    // amplitude 10 begins; a player in state 22 is moved to state 26 with
                    // animation 48, one in state 13 to state 0.
                    case 28:
                        if (!finished) {
                            state = 33;
                            shakeX = level.camera.getX();
                            shakeY = level.camera.getY();
                            shakeAmount = 10;
                            if (GameScreen.player.state == 22) {
                                GameScreen.player.state = 26;
                                GameScreen.player.animator.setAnimation(48);
                            }
                            if (GameScreen.player.state == 13) {
                                GameScreen.player.state = 0;
                            }
                        }
                        break;
                    case 33:
                        // shake the camera vertically with decaying amplitude
                        if (shakeAmount != 0) {
                            // Each step sets camera x to shakeX and moves y by shakeAmount,
                            // clamped at 0, then steps the amplitude one toward zero and flips its
                            // sign. From 10 the moves are +10, -9, +8, ..., +2, -1, a net +5; the
                            // next update finds 0 and enters state 27 on animation 7.
                            level.camera.setPosition(shakeX, level.camera.getY() + shakeAmount < 0 ? 0 : level.camera.getY() + shakeAmount);
                            if (shakeAmount < 0) {
                                ++shakeAmount;
                            } else if (shakeAmount > 0) {
                                --shakeAmount;
                            }
                            shakeAmount = -shakeAmount;
                        } else {
                            state = 27;
                            body.setAnimation(7);
                        }
                        break;
                    // State 36 follows a hit: when animation 9 runs out, an area matching the from
                    // node's zone leads to state 28 and the shake, otherwise straight to state 27.
                    case 36:
                        if (!finished) {
                            if (level.areaId == ((Node)path.elementAt(fromNode)).zone) {
                                state = 28;
                                body.setAnimation(8);
                            } else {
                                state = 27;
                                body.setAnimation(7);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Type 3's hit check mirrors type 2's, entering state 36 with animation 9.
                if (hit != null && state != 36 && GameScreen.deathState != 1 && GameScreen.deathState != 2 && GameScreen.deathState != 4 && GameScreen.deathState != 3) {
                    chasePlayer(hit);
                }

                Hitbox[] bounds = new Hitbox[body.getCount()];
                for (int i = 0; i < bounds.length; i++) {
                    bounds[i] = new Hitbox();
                }
                body.lookup(0, bounds);
                collidesWithHazard(bounds);

                if (checkHit(bounds)) {
                    if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)) {
                        state = 36;
                        body.setAnimation(9);
                    }
                }
            }
            break;
            // Type 4 runs no hazard or thrown-item checks and calls chasePlayer only in state 37;
            // its pause resumes on animation 1.
            case 4:
                switch (state) {
                    case 0:
                        if (!finished) {
                            state = 1;
                            body.setAnimation(1);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    case 1:
                    case 2:
                        posX += speedX;
                        if (speedX == 0 && speedY == 0) {
                            posX = ((Node)path.elementAt(fromNode)).x;
                            posY = ((Node)path.elementAt(fromNode)).y;
                        }

                        if (level.overlaps(posX, posY, 5, 5, ((Node)path.elementAt(toNode)).x, ((Node)path.elementAt(toNode)).y, 10, 10)) {
                            if (((Node)path.elementAt(toNode)).kind == 0) {
                                advanceWaypoint();
                                if (speedX < 0) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                state = 0;
                                body.setAnimation(0);
                            } else if (((Node)path.elementAt(toNode)).kind == 2) {
                                advanceWaypoint();
                                state = 37;
                                body.setAnimation(2);
                            } else {
                                advanceWaypoint();
                            }
                        }

                        if (slope) {
                            speedY = posY;
                            posY = ((Node) path.elementAt(fromNode)).y + (((Node) path.elementAt(toNode)).y - ((Node) path.elementAt(fromNode)).y) * (posX - ((Node) path.elementAt(fromNode)).x) / (((Node) path.elementAt(toNode)).x - ((Node) path.elementAt(fromNode)).x);
                            speedY -= posY;
                        } else {
                            speedY = 0;
                        }

                        if (
                            hit != null &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            level.overlaps(GameScreen.player.posX + level.camera.getX() - GameScreen.player.animator.getWidth(0) / 2,
                            GameScreen.player.posY + level.camera.getY() - GameScreen.player.animator.getHeight(0), GameScreen.player.animator.getWidth(0), GameScreen.player.animator.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320) &&
                            GameScreen.player.state != 22
                        ) {

                            for (int i = 0; i < hit.length; i++) {
                                if (
                                    inEarshot(hit[i].x, hit[i].y, hit[i].width, hit[i].height) &&
                                    GameScreen.player.state != 22 &&
                                    (GameScreen.player.state == 7 ||
                                    GameScreen.player.state == 8 ||
                                    GameScreen.player.state == 9 ||
                                    GameScreen.player.state == 3 ||
                                    GameScreen.player.state == 4)
                                ) {
                                    // A heard player puts type 4 into state 26 without changing
                                    // its animation.
                                    state = 26;
                                }
                            }

                        }
                    break;
                    // State 37 checks the player every update and resumes walking on animation 1
                    // when its animation runs out.
                    case 37:
                        if (hit != null) {
                            chasePlayer(hit);
                        }
                        if (!finished) {
                            state = 1;
                            body.setAnimation(1);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }

                break;

            case 5: {
                // stepDelta first keeps the old x and, after the switch, becomes the x distance
                // moved this update.
                stepDelta = posX;
                if (
                    (posX > 69 * level.scaleX && posX < 90 * level.scaleX)
                    && GameScreen.mode == 3
                ) {
                    canBeSeen = false;
                } else {
                    canBeSeen = true;
                }
                switch (state) {
                    case 0:
                        if (!finished) {
                            state = 1;
                            body.setAnimation(1);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    case 1:
                    case 2:
                        // While sliding the step is speedX + 3, unless the segment's whole x span
                        // is shorter than that, in which case motion stops. Example: a 40 px span
                        // with speedX 4 moves 7 px per update.
                        if (sliding) {
                            int threshold = ((Node)path.elementAt(fromNode)).x - ((Node)path.elementAt(toNode)).x;
                            if ((threshold < 0 ? -threshold : threshold) < speedX + 3) {
                                speedX = 0;
                            } else {
                                posX += speedX + 3;
                            }
                        } else {
                            posX += speedX;
                        }
                        posY += speedY;
                        path.elementAt(0);

                        if (speedX == 0 && speedY == 0) {
                            posX = ((Node)path.elementAt(fromNode)).x;
                            posY = ((Node)path.elementAt(fromNode)).y;
                        }

                        // Type 5 handles arrival only while not reversed; landing snaps y to the
                        // node and ends any slide.
                        if (level.overlaps(posX, posY, 5, 5, ((Node)path.elementAt(toNode)).x, ((Node)path.elementAt(toNode)).y, 10, 10) && !reversed) {
                            sliding = false;
                            posY = ((Node)path.elementAt(toNode)).y;
                            // Node kinds: 0 pauses facing along the motion, 2 enters state 29, 3
                            // enters state 30, 4 starts a slide, 5 ends the route in state 32
                            // unless the mode 3 conditions let it pass; any other kind moves
                            // straight on.
                            if (((Node)path.elementAt(toNode)).kind == 0) {
                                advanceWaypoint();
                                if (speedX > 0) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                state = 0;
                                body.setAnimation(0);

                            } else if (((Node)path.elementAt(toNode)).kind == 2) {
                                advanceWaypoint();
                                state = 29;
                                body.setAnimation(2);
                            } else if (((Node)path.elementAt(toNode)).kind == 3) {
                                advanceWaypoint();
                                state = 30;
                                body.setAnimation(3);
                            } else if (((Node)path.elementAt(toNode)).kind == 4) {
                                advanceWaypoint();
                                sliding = true;
                                body.setAnimation(1);
                            } else if (((Node)path.elementAt(toNode)).kind == 5) {
                                advanceWaypoint();
                                boolean second = false;
                                // In mode 3, node 6 is passed while the actor at sprite index 1 is
                                // in state 35, and node 13 while the actor at index 2 is in state
                                // 34; passing calls advanceWaypoint a second time.
                                if (GameScreen.mode == 3) {
                                    if (((PatrolActor)GameScreen.sprites.elementAt(1)).state == 35 && fromNode == 6 && GameScreen.mode == 3) {
                                        second = true;
                                    }
                                    if (((PatrolActor)GameScreen.sprites.elementAt(2)).state == 34 && fromNode == 13 && GameScreen.mode == 3) {
                                        second = true;
                                    }
                                }
                                if (!second) {
                                    state = 32;
                                    reachedEnd = true;
                                    body.setAnimation(0);
                                } else {
                                    advanceWaypoint();
                                }

                            } else {
                                advanceWaypoint();
                            }

                            // Once advanceWaypoint has turned at the forward end, the actor stops
                            // on animation 0 with speedX 0, and the arrival test above no longer
                            // runs while reversed.
                            if (reversed) {
                                body.setAnimation(0);
                                speedX = 0;
                            }

                        }
                        // Type 5's speedY is the new y minus the old y, the opposite sign of the
                        // other types'. A segment with equal x, which the interpolation would
                        // divide by zero on, instead moves y 5 px toward the next node and sets
                        // speedY to 5 or -5.
                        if (slope) {
                            speedY = posY;
                            int p = ((Node)path.elementAt(fromNode)).x - ((Node)path.elementAt(toNode)).x;
                            if (p != 0) {
                                posY = ((Node) path.elementAt(fromNode)).y + (((Node) path.elementAt(toNode)).y - ((Node) path.elementAt(fromNode)).y) * (posX - ((Node) path.elementAt(fromNode)).x) / (((Node) path.elementAt(toNode)).x - ((Node) path.elementAt(fromNode)).x);
                                speedY = posY - speedY;
                            } else {
                                // vertical segment: move straight up or down
                                posY = ((Node) path.elementAt(fromNode)).y < ((Node) path.elementAt(toNode)).y ? posY + 5 : posY - 5;
                                speedY = ((Node) path.elementAt(fromNode)).y < ((Node) path.elementAt(toNode)).y ? 5 : -5;
                            }
                        } else {

                            speedY = 0;
                        }
                    break;
                    // State 29, entered at a kind 2 node, resumes walking with a slide; state 30,
                    // entered at a kind 3 node, resumes without one.
                    case 29:
                        if (!finished) {
                            sliding = true;
                            state = 1;
                            body.setAnimation(1);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    case 30:
                        if (!finished) {
                            state = 1;
                            body.setAnimation(1);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        }
                    break;
                    // State 31, when its animation runs out, switches to animation 3, sets
                    // direction from speedX and snaps to the to node.
                    case 31:
                        if (!finished) {
                            body.setAnimation(3);
                            if (speedX < 0) {
                                facing = 0;
                                state = 1;
                            } else {
                                facing = 1;
                                state = 2;
                            }
                        posX = ((Node)path.elementAt(toNode)).x;
                        posY = ((Node)path.elementAt(toNode)).y;
                        }
                    break;
                    // State 32 waits at a kind 5 node. In mode 3 it starts a camera pan when the
                    // actor at sprite index 1 (with this actor at node 6) or index 2 (at node 13)
                    // is in state 34, 35 or 36 and no pan is running, panning 6 to 13 or 13 to 14.
                    case 32:
                        if (GameScreen.mode == 3) {
                            PatrolActor chaser1 = (PatrolActor)GameScreen.sprites.elementAt(1);
                            // Each pan also requires the watched actor's slot to equal its sprite
                            // index.
                            if ((byte) chaser1.slot == 1 && fromNode == 6 && (chaser1.state == 34 || chaser1.state == 35 || chaser1.state == 36) && !GameScreen.panActive) {
                                GameScreen.anchorX = (short)level.camera.getX();
                                GameScreen.anchorY = (short)level.camera.getY();
                                GameScreen.fadeOut = false;
                                GameScreen.dirX = 2;
                                GameScreen.dirY = 0;
                                GameScreen.animType = 4;
                                GameScreen.panActive = true;
                                GameScreen.activeIndex = 0;
                                GameScreen.panFromNode = 6;
                                GameScreen.panToNode = 13;
                                GameScreen.duration = 20;
                                GameScreen.effectRange = 10;
                                // While panActive is set neither check here starts another pan.
                                GameScreen.panCooldown = 10;
                            }
                            PatrolActor chaser2 = (PatrolActor)GameScreen.sprites.elementAt(2);
                            if ((byte) chaser2.slot == 2 && fromNode == 13 && (chaser2.state == 34 || chaser2.state == 35 || chaser2.state == 36) && !GameScreen.panActive) {
                                GameScreen.anchorX = (short)level.camera.getX();
                                GameScreen.anchorY = (short)level.camera.getY();
                                GameScreen.fadeOut = false;
                                // Pan direction from the anchor relative to this actor: dirX 2
                                // when the camera x is beyond posX, 1 when short of it, 0 when
                                // equal; dirY 3 when the camera y is smaller than posY, 4 when
                                // larger, 0 when equal.
                                if (GameScreen.anchorX > posX) {
                                    GameScreen.dirX = 2;
                                } else if (GameScreen.anchorX < posX) {
                                    GameScreen.dirX = 1;
                                } else {
                                    GameScreen.dirX = 0;
                                }
                                if (GameScreen.anchorY < posY) {
                                    GameScreen.dirY = 3;
                                } else if (GameScreen.anchorY > posY) {
                                    GameScreen.dirY = 4;
                                } else {
                                    GameScreen.dirY = 0;
                                }

                                GameScreen.animType = 4;
                                GameScreen.panActive = true;
                                GameScreen.activeIndex = 0;
                                GameScreen.panFromNode = 13;
                                GameScreen.panToNode = 14;
                                GameScreen.duration = 20;
                                GameScreen.effectRange = 10;
                                GameScreen.panCooldown = 10;
                            }
                        }
                        // Once reachedEnd is cleared, walking resumes in speedX's direction on
                        // animation 1; a zero speedX keeps state 32 and only changes the
                        // animation.
                        if (!reachedEnd) {
                            if (speedX < 0) {
                                state = 1;
                                facing = 0;
                            } else if (speedX > 0) {
                                state = 2;
                                facing = 1;
                            }
                            body.setAnimation(1);
                        }
                    break;
                    default:
                    break;
                }
                stepDelta = posX - stepDelta;
                // Hazard contact is checked for type 5 only in modes 3 and 6.
                if (GameScreen.mode == 6 || GameScreen.mode == 3) {
                    Hitbox[] bounds = new Hitbox[body.getCount()];
                    for (int i = 0; i < bounds.length; i++) {
                        bounds[i] = new Hitbox();
                    }
                    body.lookup(0, bounds);
                    collidesWithHazard(bounds);
                }
            }
            break;
            default:
            break;
        }

        // The shared flags are rebuilt from scratch each update, so the painters see only what
        // this frame found.
        inRange = false;
        alertNear = false;
        alertFar = false;
        wasHidden = false;
        overPlayer = false;

        // edgeDistance is how far the player is from the view edge on the actor's side, in screen
        // pixels: the player's screen x for an actor to the left, 240 minus it for one to the
        // right. Example: the player at screen x 60 with the actor to the right gives 180,
        // widening the near band to 300 px.
        int adaptiveRange;
        if (posX < GameScreen.player.posX + level.camera.getX()) {
            adaptiveRange = GameScreen.player.posX + level.camera.getX() - (level.camera.getX() + 0);
        } else {
            adaptiveRange = GameScreen.player.posX + level.camera.getX() - (level.camera.getX() + 240);
        }
        int edgeDistance = adaptiveRange < 0 ? -adaptiveRange : adaptiveRange;

        // off-screen actors near the view get an edge warning
        if (type != 5 && type != 1) {
            // Only off-screen actors of types 0, 2, 3 and 4 are rated; one on screen only sets
            // overPlayer, and only while in its hit animation.
            if (!level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX(), level.camera.getY(), 240, 320)) {
                if (posX - body.getWidth(0) / 2 > level.camera.getX() + 240) {
                    // To the right: within 360 px past the right edge it is considered, inRange
                    // needing a row of zoneTable (from GameConstants) for the mode that pairs the
                    // player's zone with this slot; within 120 + edgeDistance past the edge it is
                    // near, otherwise far.
                    if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX() + 240, level.camera.getY(), 360, 320)) {
                        for (int i = 0; i < zoneTable[GameScreen.mode].length; i++) {
                            if (
                                GameScreen.player.zone == zoneTable[GameScreen.mode][i][0] &&
                                slot == zoneTable[GameScreen.mode][i][1]
                            ) {
                                inRange = true;
                                break;
                            }
                        }

                        if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX() + 240, level.camera.getY(), 120 + edgeDistance, 320)) {
                            alertNear = true;
                        } else {
                            alertFar = true;
                        }
                    }
                } else if (posX - body.getWidth(0) / 2 < level.camera.getX()) {
                    // To the left the search box is the 360 px before the left edge, and the near
                    // box starts 120 px before it.
                    if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX() - 360, level.camera.getY(), 360, 320)) {
                        for (int i = 0; i < zoneTable[GameScreen.mode].length; i++) {
                            if (
                                GameScreen.player.zone == zoneTable[GameScreen.mode][i][0] &&
                                slot == zoneTable[GameScreen.mode][i][1]
                            ) {
                                inRange = true;
                                break;
                            }
                        }

                        if (level.overlaps(posX - body.getWidth(0) / 2, posY - body.getHeight(0), body.getWidth(0), body.getHeight(0), level.camera.getX() - 120, level.camera.getY(), 120 + edgeDistance, 320)) {
                            alertNear = true;
                        } else {
                            alertFar = true;
                        }
                    }
                }
            } else {
                if (
                    (type == 0 && body.getAnimation() == 13) ||
                    (type == 2 && body.getAnimation() == 8) ||
                    (type == 3 && body.getAnimation() == 9)
                ) {
                    overPlayer = true;
                }
            }
        }

        // An alerted actor reports its type and from node to GameScreen; in mode 3 the slot 3
        // actor also hides the prompt and zeroes the third entry of the first three prompt slots.
        if (alerted) {
            if (type == 0 || type == 2 || type == 3 || type == 4) {
                body.getFrame();
            }

            GameScreen.alertedType = type;
            GameScreen.alertedNode = fromNode;
            if (GameScreen.mode == 3 && slot == 3) {
                level.promptVisible = false;
                level.promptSlots[0][2] = 0;
                level.promptSlots[1][2] = 0;
                level.promptSlots[2][2] = 0;
            }
        }

        if (state == 25 || state == 26 || state == 26) {
            body.getFrame();
        }
    }

    /**
     * Picks targetX between the two recorded route ends: it starts at leftEnd's x and moves toward
     * rightEnd's x by a MathUtil.randomBelow draw bounded by the span. Example: ends at 100 and
     * 400 give a span of 300 and a target from 100 upward. Outside modes 0, 1 and 3 targetX is
     * left as it was.
     */
    public void pickRandomTarget() {
        switch (GameScreen.mode) {
            case 0:
            case 1:
            case 3:
                int num = Math.abs(leftEnd[1] - rightEnd[1]);
                if (leftEnd[1] < rightEnd[1]) {
                    targetX = leftEnd[1] + MathUtil.randomBelow(new Random(), num);
                } else {
                    targetX = leftEnd[1] - MathUtil.randomBelow(new Random(), num);
                }
            break;
            default:
            break;
        }
    }

    /**
     * Reports whether the current thrown item hits this actor. It always answers false in mode 0
     * and only tests while GameScreen.actionTimer is between 1 and 9. cells must already be in
     * screen space, as collidesWithHazard leaves them.
     */
    public boolean checkHit(Hitbox[] cells) {
        if (GameScreen.mode == 0) {
            return false;
        }
        if (GameScreen.actionTimer > 0 && GameScreen.actionTimer < 10) {
            // The item's box comes from the thrown sprite frame for actionType, looked up with 0
            // or 2 by throwRight, and is moved from world to screen space at the bounce position.
            Hitbox[] throwBox = new Hitbox[1];
            throwBox[0] = new Hitbox();
            GameScreen.thrownSprites.getFrame(0 + GameScreen.actionType).lookup(GameScreen.throwRight ? 0 : 2, throwBox);
            throwBox[0].translate(GameScreen.bounceX - level.camera.getX(), GameScreen.bounceY - level.camera.getY());
            for (int i = 0; i < throwBox.length; i++) {
                for (int j = 0; j < cells.length; j++) {
                    // On contact the timer restarts (seconds 0, startTime unlatched). An actor
                    // that is not alerted takes the hit and actionTimer is negated, taking it out
                    // of the 1 to 9 range so later checks fail; an alerted actor keeps scanning
                    // and the method returns false.
                    if (cells[j].intersects(throwBox[i])) {
                        seconds = 0;
                        startTime = 0;
                        if (!alerted) {
                            GameScreen.actionTimer *= -1;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks each player hitbox against the sight box; once the actor is alerted the first branch
     * is taken on every call, so alerted stays set here. A sighting picks a chase animation, faces
     * the player, records positions on GameScreen and may end the phase; a hitbox not in view
     * clears alerted and the loop moves to the next.
     */
    public void chasePlayer(Hitbox[] hit) {
        if (hit == null) {
            return;
        }
        for (int i = 0; i < hit.length; i++) {

            if (
                (inView(hit[i].x, hit[i].y, hit[i].width, hit[i].height) &&
                GameScreen.player.state != 22) || alerted
            ) {

                alerted = true;

                // Animation choice: a vertical gap over 20 px picks by whether the actor is above
                // or below the player and whether the horizontal gap exceeds 40 px; a smaller gap
                // uses a level animation. Example: actor at (500, 300), player at world (530,
                // 200): 100 px apart, actor lower, 30 px across, so type 0 plays 6.
                if (Math.abs(posY - (GameScreen.player.posY + level.camera.getY())) > 20) {
                    if (posY < GameScreen.player.posY + level.camera.getY()) {
                        // Above the player: type 0 uses 5 either way, types 2 and 3 use 3, and
                        // type 4 uses 3 or 4 by side when far and 5 when near.
                        if (Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) > 40) {
                            switch (type) {
                                case 0:
                                    body.setAnimation(5);
                                break;
                                case 2:
                                    body.setAnimation(3);
                                break;
                                case 3:
                                    body.setAnimation(3);
                                break;
                                case 4:
                                    body.setAnimation(posX < GameScreen.player.posX + level.camera.getX() ? 3 : 4);
                                break;
                                default:
                                break;
                            }
                        } else {
                            switch (type) {
                                case 0:
                                    body.setAnimation(5);
                                break;
                                case 2:
                                    body.setAnimation(3);
                                break;
                                case 3:
                                    body.setAnimation(3);
                                break;
                                case 4:
                                    body.setAnimation(5);
                                break;
                                default:
                                break;
                            }
                        }
                    } else {
                        // Below the player: type 0 uses 4 far and 6 near, types 2 and 3 use 2 far
                        // and 4 near; type 4 keeps its animation.
                        if (Math.abs(posX - (GameScreen.player.posX + level.camera.getX())) > 40) {
                            switch (type) {
                                case 0:
                                    body.setAnimation(4);
                                break;
                                case 2:
                                    body.setAnimation(2);
                                break;
                                case 3:
                                    body.setAnimation(2);
                                break;
                                default:
                                break;
                            }
                        } else {
                            switch (type) {
                                case 0:
                                    body.setAnimation(6);
                                break;
                                case 2:
                                    body.setAnimation(4);
                                break;
                                case 3:
                                    body.setAnimation(4);
                                break;
                                default:
                                break;
                            }
                        }
                    }
                } else {
                    // With a vertical gap of at most 20 px: type 2 plays 9, type 0 14, type 3 10,
                    // and type 4 3 or 4 depending on which side of the player it is.
                    if (type == 2) {
                        body.setAnimation(9);
                    } else if (type == 0) {
                        body.setAnimation(14);
                    } else if (type == 3) {
                        body.setAnimation(10);
                    } else if (type == 4) {
                        body.setAnimation(posX < GameScreen.player.posX + level.camera.getX() ? 3 : 4);
                        GameScreen.log("hi 3");
                    }
                }

                // Facing is set toward the player whatever animation was chosen.
                if (posX < GameScreen.player.posX + level.camera.getX()) {
                    facing = 1;
                } else {
                    facing = 0;
                }

                // caughtX and caughtY hold the player's world position and catcherDx and catcherDy
                // the actor's offset from it, all cut to short.
                GameScreen.caughtX = (short)(level.camera.getX() + GameScreen.player.posX);
                GameScreen.caughtY = (short)(level.camera.getY() + GameScreen.player.posY);
                GameScreen.catcherDx = (short)(posX - level.camera.getX() - GameScreen.player.posX);
                GameScreen.catcherDy = (short)(posY - level.camera.getY() - GameScreen.player.posY);
                // The phase ends (phase 6, active false, unless the player is in state 22) when
                // the from node's zone is at or above zoneThreshold for the mode and equals the
                // player's zone, or is below the threshold; in the remaining case the method
                // returns without ending it. Both ending branches print the slot.
                if (
                    ((Node)path.elementAt(fromNode)).zone >= zoneThreshold[GameScreen.mode] &&
                    ((Node)path.elementAt(fromNode)).zone == GameScreen.player.zone
                ) {
                    if (GameScreen.player.state != 22) {
                        GameScreen.phase = 6;
                        GameScreen.active = false;
                    }
                    System.out.println("Obstacle detected_a:" + slot);
                    return;
                }

                if (((Node)path.elementAt(fromNode)).zone < zoneThreshold[GameScreen.mode]) {
                    if (GameScreen.player.state != 22) {
                        GameScreen.phase = 6;
                        GameScreen.active = false;
                    }
                    System.out.println("Obstacle detected_b:" + slot);
                    return;
                }
                return;
            } else {
                alerted = false;
            }
        }
    }

    /**
     * Tests a screen-space box against this actor's sight box, which depends on type, facing,
     * slope and the zone floor. The floor y is the first Waypoint of GameScreen.floors for the
     * from node's zone, and the level-ground boxes start 90 px above it. Types without a box, and
     * any case that breaks out, clear canPounce and return false.
     */
    private boolean inView(int x, int y, int width, int height) {
        Hitbox[] cells = new Hitbox[1];

        switch (type) {
            case 0:
            case 3:
                // On a slope while moving, types 0 and 3 look through a box body width + 30 wide
                // and 90 high ahead of them; its top follows posY in zones at or above the
                // threshold and the zone floor below it. Example: body width 20 facing 0 spans x
                // from posX - 60 to posX - 10.
                if (slopeDir != 0 && state != 0) {
                    if (slopeDir == 1) {
                        if (((Node)path.elementAt(fromNode)).zone >= zoneThreshold[GameScreen.mode]) {
                            if (facing == 0) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() - 30 - body.getWidth(0) / 2 * 3, posY - level.camera.getY() - (body.getHeight(0) - 30) / 2 * 3 - body.getHeight(0), body.getWidth(0) + 30, 90);
                            } else if (facing == 1) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() + body.getWidth(0) / 2, posY - level.camera.getY() - (body.getHeight(0) - 30) / 2 * 3 - body.getHeight(0), body.getWidth(0) + 30, 90);
                            }
                        } else {
                            if (facing == 0) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() - 30 - body.getWidth(0) / 2 * 3, ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), body.getWidth(0) + 30, 90);
                            } else if (facing == 1) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() + body.getWidth(0) / 2, ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), body.getWidth(0) + 30, 90);
                            }
                        }
                    } else if (slopeDir == 2) {
                        if (((Node)path.elementAt(fromNode)).zone >= zoneThreshold[GameScreen.mode]) {
                            if (facing == 0) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() - 30 - body.getWidth(0) / 2 * 3, posY - level.camera.getY() - (body.getHeight(0) - 30) + body.getHeight(0) / 4 - body.getHeight(0), body.getWidth(0) + 30, 90);
                            } else if (facing == 1) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() + body.getWidth(0) / 2, posY - level.camera.getY() - body.getHeight(0) + (body.getHeight(0) - 30) / 4 - body.getHeight(0), body.getWidth(0) + 30, 90);
                            }
                        } else {
                            if (facing == 0) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() - 30 - body.getWidth(0) / 2 * 3,
                                    ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(),
                                    body.getWidth(0) + 30, 90);
                            } else if (facing == 1) {
                                return level.overlaps(x, y, width, height, posX - level.camera.getX() + body.getWidth(0) / 2, ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), body.getWidth(0) + 30, 90);
                            }
                        }
                    }
                    break;
                }
                // On level ground a 200 by 73 probe placed relative to the actor is first tested
                // against enemies: blocked without canPounce means no sight, otherwise the 200 by
                // 73 view box ahead is tested. Facing 0 covers x from posX - 200 + body width to
                // posX + body width.
                if (facing == 0) {
                    cells[0] = new Hitbox(-200 + body.getWidth(0), -90, 200, 73, 3);
                    // collidesWithTerrain moves the probe to the actor and records cellsFront and
                    // cellsBack for this slot as it goes.
                    if (collidesWithTerrain(cells)) {
                        if (canPounce) {
                            return level.overlaps(x, y, width, height, posX - level.camera.getX() - 200 + body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73);
                        }
                        break;
                    }
                    return level.overlaps(x, y, width, height, posX - level.camera.getX() - 200 + body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73);
                } else if (facing == 1) {
                    cells[0] = new Hitbox(0 - body.getWidth(0), -90, 200, 73, 3);
                    if (collidesWithTerrain(cells)) {
                        if (canPounce) {
                            return level.overlaps(x, y, width, height, posX - level.camera.getX() - body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73);
                        }
                        break;
                    }
                    return level.overlaps(x, y, width, height, posX - level.camera.getX() - body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73);
                }
            break;
            // Type 1's box reaches from 1.5 body heights plus 20 above its foot line down to it,
            // body width / 2 + 100 wide; only modes 0 and 3 have one, so in other modes type 1
            // never sees the player.
            case 1:
                switch (GameScreen.mode) {
                    case 0:
                        if (facing == 0) {
                            return level.overlaps(x, y, width, height, posX - level.camera.getX() - 120 + 20 + 20, posY - level.camera.getY() - body.getHeight(0) * 3 / 2 - 20, body.getWidth(0) / 2 + 120 - 20, body.getHeight(0) * 3 / 2 + 20);
                        } else if (facing == 1) {

                            return level.overlaps(x, y, width, height, posX - level.camera.getX() - body.getWidth(0) / 2 - 20, posY - level.camera.getY() - body.getHeight(0) * 3 / 2 - 20, body.getWidth(0) / 2 + 120 - 20, body.getHeight(0) * 3 / 2 + 20);
                        }
                        break;
                    case 3:
                if (facing == 0) {
                    return level.overlaps(x, y, width, height, posX - level.camera.getX() - 120 + 20, posY - level.camera.getY() - body.getHeight(0) * 3 / 2 - 20, body.getWidth(0) / 2 + 120 - 20, body.getHeight(0) * 3 / 2 + 20);
                } else if (facing == 1) {

                    return level.overlaps(x, y, width, height, posX - level.camera.getX() - body.getWidth(0) / 2, posY - level.camera.getY() - body.getHeight(0) * 3 / 2 - 20, body.getWidth(0) / 2 + 120 - 20, body.getHeight(0) * 3 / 2 + 20);
                }
                    break;
                    default:
                    break;
                }

                break;
            // Type 2 is blind on slopes while moving; on level ground its view box is 230 wide and
            // 73 high.
            case 2:
                if (slopeDir != 0 && state != 0) {
                    break;
                }
                if (facing == 0) {
                    return level.overlaps(x, y, width, height, posX - level.camera.getX() - 230 + body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 230, 73);
                } else if (facing == 1) {
                    return level.overlaps(x, y, width, height, posX - level.camera.getX() - body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 230, 73);
                }
                break;
            // Type 4 sees only a 70 by 16 strip centred on its from node, with the node's y as the
            // top.
            case 4: {
                Node node = (Node)path.elementAt(fromNode);
                return level.overlaps(x, y, width, height, node.x - 35 - level.camera.getX(), node.y - level.camera.getY(), 35 + 35, 16);
            }
            default:
                break;
        }
        canPounce = false;
        return false;
    }

    /**
     * Hearing box for types 0, 2 and 3: 200 by 90 behind the actor, starting 20 px past its back
     * edge and topped 90 px above the zone floor. Example: body width 20 facing 0 covers world x
     * from posX + 30 to posX + 230; other types hear nothing.
     */
    private boolean inEarshot(int x, int y, int width, int height) {
        switch (type) {
            case 0:
            case 2:
            case 3:
                if (facing == 0) {
                    return level.overlaps(x, y, width, height, posX - level.camera.getX() + body.getWidth(0) / 2 + 20, ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 90);
                }
                if (facing == 1) {
                    return level.overlaps(x, y, width, height, posX - level.camera.getX() - body.getWidth(0) / 2 - 200 - 20, ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 90);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Used by inView to see whether an enemy blocks the sight probe. It clears this slot's
     * cellsBack and cellsFront, moves cells into screen space in place, and walks every enemy box:
     * enemies in states 8 to 11 inside the level-ground view box go into cellsFront, and an enemy
     * box touching a cell goes into cellsBack.
     */
    public boolean collidesWithTerrain(Hitbox[] cells) {
        GameScreen.cellsBack[slot] = null;
        GameScreen.cellsFront[slot] = null;
        for (int i = 0; i < cells.length; i++) {
            cells[i].translate(posX - level.camera.getX(), posY - level.camera.getY());
        }
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < level.enemyCount; j++) {
                Enemy enemy = level.enemies[j];
                if (enemy.frame.getCount() > 0) {
                    Hitbox[] itemBoxes = new Hitbox[enemy.frame.getCount()];
                    for (int k = 0; k < itemBoxes.length; k++) {
                        itemBoxes[k] = new Hitbox();
                    }
                    enemy.frame.lookup(0, itemBoxes);
                    for (int k = 0; k < itemBoxes.length; k++) {
                        itemBoxes[k].translate(enemy.posX - level.camera.getX(), enemy.posY - level.camera.getY());
                        if (enemy.state >= 8 && enemy.state <= 11) {
                            if ((facing == 0 && itemBoxes[k].intersects(posX - level.camera.getX() - 200 + body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73)) || (facing == 1 && itemBoxes[k].intersects(posX - level.camera.getX() - body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73))) {
                                GameScreen.cellsFront[slot] = enemy;
                            }
                        }
                        if (cells[i].intersects(itemBoxes[k])) {
                            GameScreen.cellsBack[slot] = enemy;
                            // Only an enemy in state 8 ends the search: with its animation not 0
                            // it blocks sight (canPounce false, true); with animation 0 it returns
                            // false when the player's world x lies between the enemy's x and 1.5
                            // body widths past the actor on that side, else sets canPounce and
                            // returns true.
                            switch (enemy.state) {
                                case 8:
                                    if (GameScreen.cellsBack[slot].anim.getAnimation() != 0) {
                                        canPounce = false;
                                    } else {
                                        if (!((GameScreen.player.posX + level.camera.getX() <= GameScreen.cellsBack[slot].posX && GameScreen.player.posX + level.camera.getX() >= posX - body.getWidth(0) * 3 / 2) || (GameScreen.player.posX + level.camera.getX() >= GameScreen.cellsBack[slot].posX && GameScreen.player.posX + level.camera.getX() <= posX + body.getWidth(0) * 3 / 2))) {
                                            canPounce = true;
                                        } else {
                                            return false;
                                        }
                                    }
                                    return true;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as collidesWithTerrain but for the actor's body boxes, and update ignores the
     * result. It returns true at the first box contact; on contact with a state 8 enemy, or with
     * any enemy for type 5, the enemy's animation may be reset. Since both methods clear this
     * slot's cellsBack and cellsFront, the slots hold whatever the later call found.
     */
    public boolean collidesWithHazard(Hitbox[] cells) {
        GameScreen.cellsBack[slot] = null;
        GameScreen.cellsFront[slot] = null;

        for (int i = 0; i < cells.length; i++) {
            cells[i].translate(posX - level.camera.getX(), posY - level.camera.getY());
        }

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < level.enemyCount; j++) {
                Enemy enemy = level.enemies[j];
                if (enemy.frame.getCount() > 0) {
                    Hitbox[] itemBoxes = new Hitbox[enemy.frame.getCount()];
                    for (int k = 0; k < itemBoxes.length; k++) {
                        itemBoxes[k] = new Hitbox();
                    }
                    enemy.frame.lookup(0, itemBoxes);
                    for (int k = 0; k < itemBoxes.length; k++) {
                        itemBoxes[k].translate(enemy.posX - level.camera.getX(), enemy.posY - level.camera.getY());
                        if (enemy.state >= 8 && enemy.state <= 11) {
                            if ((facing == 0 && itemBoxes[k].intersects(posX - level.camera.getX() - 200 + body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73)) || (facing == 1 && itemBoxes[k].intersects(posX - level.camera.getX() - body.getWidth(0), ((Waypoint) GameScreen.floors[((Node)path.elementAt(fromNode)).zone].elementAt(0)).y - 90 - level.camera.getY(), 200, 73))) {
                                GameScreen.cellsFront[slot] = enemy;
                            }
                        }
                        if (cells[i].intersects(itemBoxes[k])) {
                            GameScreen.cellsBack[slot] = enemy;
                            if (enemy.state == 8 || type == 5) {
                                int time;
                                switch (enemy.state) {
                                    // A state 8 enemy not on animation 0 is set back to 0 and
                                    // advanced by 450 minus its previous time; for type 5, a state
                                    // 12 enemy is moved to animation 2 and advanced by 500 minus
                                    // its time. Example: time 200 in state 8 gives an advance of
                                    // 250.
                                    case 8:
                                        if (GameScreen.cellsBack[slot].anim.getAnimation() != 0) {
                                            time = GameScreen.cellsBack[slot].anim.getTime();
                                            GameScreen.cellsBack[slot].anim.setAnimation(0);
                                            GameScreen.cellsBack[slot].anim.advance(450 - time);
                                        }
                                    break;
                                    case 12:
                                        if (GameScreen.cellsBack[slot].anim.getAnimation() != 2) {
                                            time = GameScreen.cellsBack[slot].anim.getTime();
                                            GameScreen.cellsBack[slot].anim.setAnimation(2);
                                            GameScreen.cellsBack[slot].anim.advance(500 - time);
                                        }
                                    break;
                                    default:
                                    break;
                                }
                            }

                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
