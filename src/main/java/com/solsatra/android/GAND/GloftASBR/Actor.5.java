/*
 * Per-actor behaviour for world objects that react to the player: a state-driven update that runs
 * touch triggers, scripted links to other actors and hit handling, plus helpers for contact
 * ranges, push-out collision, ledge scanning and damage. Nearly every method reads the shared
 * game.player and tests its state, collisionBox or hitBox against this actor's collisionBox with
 * rectsOverlap. The static fields are shared by every actor, so what one actor sets during its
 * update is seen by the others in the same frame. The posBackX array serves as a parameter block:
 * slot 0 picks a variant, 1 a link mode, 2 a target actor id, 3 a node, and 9 to 18 hold bounds
 * and offsets.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
   /**
    * Shared by all actors; when true, state-3 actors count their stateTimer down instead of
    * testing for player overlap, and resetTurnState clears it.
    */
   public static boolean actionActive;
   /**
    * Raised to at least 1 whenever a state-3 actor is touched by the player.
    */
   public static int frameCounter;
   /**
    * Time value that resetTurnState moves into game.restoredTime on levels whose tile type is 3.
    */
   public static int frameLimit;
   /**
    * The one actor currently holding the shared claim; updateGravity takes it for a sprite-11
    * variant-2 actor or for the first actor hit during player state 67.
    */
   public static Actor activeSprite;
   /**
    * Shared count of hits landed on sprite-11 variant-0 actors at exactly half health; every third
    * such hit staggers instead of damaging.
    */
   private static int pendingIndex;
   public static boolean alerted = false;
   /**
    * When set, tryAttackPlayer releases and removes the actor instead of offering a finishing
    * move.
    */
   public static boolean bonusFlag = false;
   // Damage tables, indexed by game.difficulty
   public static final int[] animDelayTable;
   public static final int[] levelCosts;
   public static final int[] crouchSpeeds;
   public static final int[] specialHitDamage;
   public static final int[] rightPadding;
   public Actor childSprite;
   public int accelX;
   public int cornerTypeA;
   public int cornerTypeB;
   public int state = -1;
   /**
    * -1 means no link; passed to endState when a link mode ends this actor's state.
    */
   public int linkedId = -1;
   /**
    * An id of -1 marks a transient actor that updateInteraction removes once its animation reaches
    * the last frame.
    */
   public int id;
   public int worldX;
   public int worldY;
   public int spriteIndex;
   public boolean facingLeft;
   public int childId;
   public AnimData sprite;
   public int health;
   public int subState;
   public int[] posBackX;
   public int targetNode;
   public int animSpeed;
   public int speedMultiplier;
   public int stateTimer;
   public int capacity;
   public int velX;
   public int velY;
   /**
    * Read as left, top, right, bottom: widths come from [2] - [0], and [1] and [3] are used as top
    * and bottom.
    */
   public int[] collisionBox;

   /**
    * Runs once per update and dispatches on state: 3 is a timed touch trigger, 4 moves the game to
    * stage 15 on touch, 8 is a scripted actor whose link mode decides whether its script advances,
    * 9 with mode 16 ends the focused actor's state on touch, and 10 moves the game to stage 12 on
    * every call.
    */
   private void updateAi() {
      stateSwitch:
      switch(this.state) {
         case 3:
            // While an action runs, the actor counts down; at zero it ends the shared turn, sets
            // bit 32 of childId (the flag that link modes 2, 5, 12, 15 and 19 wait on) and leaves
            // the world.
            if (actionActive) {
               --this.stateTimer;
               if (this.stateTimer <= 0) {
                  resetTurnState();
                  this.childId |= 32;
                  game.removeActor(this);
               }
            } else if (rectsOverlap(game.player.collisionBox, this.collisionBox)) {
               // Touching restarts the countdown at speedMultiplier * capacity, e.g. 4 * 30 gives
               // 120 updates.
               setTimeScale(this.capacity);
               if (frameCounter <= 0) {
                  frameCounter = 1;
               }

               this.stateTimer = this.speedMultiplier * this.capacity;
            }
            break;
         case 4:
            // Player state 50 or a dead player never sets the stage, even while overlapping.
            if (game.player.state != 50 && !game.player.isDead() && rectsOverlap(game.player.collisionBox, this.collisionBox)) {
               game.setStage(15);
            }
            break;
         case 8:
            // A target id of -1 skips all link logic, so the actor just runs its script below.
            if (this.posBackX[2] != -1) {
               // findActor may return null, and each mode tests the result before reading it.
               Actor target = game.findActor(this.posBackX[2]);
               // A plain "break" goes on to the script update below, "break stateSwitch" skips it
               switch(this.posBackX[1]) {
                  case 0:
                     if (target != null && !isDefeated(target) && target.isLastFrame()
                           || target != null && target.spriteIndex != 73 && target.spriteIndex != 17 && target.spriteIndex != 11 && target.spriteIndex != 29) {
                        break stateSwitch;
                     }
                     break;
                  case 1:
                     // Modes 1 and 2 hold the script until the target's childId has bit 16 or bit
                     // 32 set.
                     if (target != null && (target.childId & 16) != 0) {
                        break;
                     }
                     break stateSwitch;
                  case 2:
                     if (target != null && (target.childId & 32) != 0) {
                        break;
                     }
                     break stateSwitch;
                  case 3:
                     // Modes 3 to 5 act only once this actor's script has stopped; they may call
                     // pickUp, then skip the script update entirely.
                     if (!this.isPlaying()) {
                        if (target != null && target.spriteIndex != 73 && target.spriteIndex != 17 && target.spriteIndex != 11 && target.spriteIndex != 29
                              && target.spriteIndex != 27 || target != null && (target == null || !isDefeated(target) || !target.isLastFrame())) {
                           break stateSwitch;
                        }
                        this.pickUp();
                        break stateSwitch;
                     }
                     break;
                  case 4:
                     if (!this.isPlaying()) {
                        if (target != null && (target.childId & 16) != 0) {
                           this.pickUp();
                        }
                        break stateSwitch;
                     }
                     break;
                  case 5:
                     if (!this.isPlaying()) {
                        if (target != null && (target.childId & 32) != 0) {
                           this.pickUp();
                        }
                        break stateSwitch;
                     }
                     break;
                  case 10:
                     // Mode 10 lets the script run while the target exists and is not on the last
                     // frame of being defeated.
                     if (target != null && (target == null || !isDefeated(target) || !target.isLastFrame())) {
                        break;
                     }
                     break stateSwitch;
                  case 11:
                     // Modes 11 and 12 are the inverse of 1 and 2: the script runs only until the
                     // target's flag bit appears.
                     if (target != null && (target.childId & 16) != 0) {
                        break stateSwitch;
                     }
                     break;
                  case 12:
                     if (target != null && (target.childId & 32) != 0) {
                        break stateSwitch;
                     }
                     break;
                  case 13:
                     // Modes 13 to 15 end this actor's state through linkedId while it is playing,
                     // once the target condition holds; in every case the code then goes on to the
                     // script update.
                     if (target != null && (target == null || !isDefeated(target) || !target.isLastFrame()) || !this.isPlaying()) {
                        break;
                     }
                     this.endState(this.linkedId);
                     break;
                  case 14:
                     if (target != null && (target.childId & 16) != 0 && this.isPlaying()) {
                        this.endState(this.linkedId);
                     }
                     break;
                  case 15:
                     if (target != null && (target.childId & 32) != 0 && this.isPlaying()) {
                        this.endState(this.linkedId);
                     }
                     break;
                  case 17:
                     // Modes 17 to 19 move the actor with updateLinkedPosition, which also needs
                     // both targetNode and posBackX[3] set, and never run the script afterwards.
                     if (target != null && (target == null || !isDefeated(target) || !target.isLastFrame()) || this.targetNode == -1 || this.posBackX[3] == -1) {
                        break stateSwitch;
                     }
                     this.updateLinkedPosition();
                     break stateSwitch;
                  case 18:
                     if (target != null && (target.childId & 16) != 0 && this.targetNode != -1 && this.posBackX[3] != -1) {
                        this.updateLinkedPosition();
                     }
                     break stateSwitch;
                  case 19:
                     if (target != null && (target.childId & 32) != 0 && this.targetNode != -1 && this.posBackX[3] != -1) {
                        this.updateLinkedPosition();
                     }
                     break stateSwitch;
                  default:
                     break;
               }
            }

            // A stopped script gets pickUp first, so the playing check below sees any animation
            // pickUp starts.
            if (!this.isPlaying()) {
               this.pickUp();
            }

            if (this.isPlaying()) {
               this.updateScript();
            }
            break;
         case 9:
            switch(this.posBackX[1]) {
               // Touch only ends the target's state when the target is game.focus and is playing.
               case 16:
                  if (rectsOverlap(game.player.collisionBox, this.collisionBox) && this.posBackX[2] != -1) {
                     Actor target = game.findActor(this.posBackX[2]);
                     if (target != null && target == game.focus && target.isPlaying()) {
                        target.endState(target.linkedId);
                     }
                  }
                  break;
               default:
                  break;
            }
            break;
         case 10:
            game.setStage(12);
            break;
         default:
            break;
      }

   }

   /**
    * Ends the shared action: clears actionActive and game.cycleCount, and on tile-type-3 levels
    * moves the time value. A nonzero savedTime replaces frameLimit, a nonzero frameLimit is copied
    * to restoredTime, then frameLimit is zeroed; e.g. savedTime 0 and frameLimit 90 leave
    * restoredTime 90 and frameLimit 0.
    */
   public static void resetTurnState() {
      actionActive = false;
      game.cycleCount = 0;
      if (game.tileTypes[game.levelIndex] == 3) {
         if (game.savedTime != 0) {
            frameLimit = game.savedTime;
         }

         if (frameLimit != 0) {
            game.restoredTime = frameLimit;
         }

         frameLimit = 0;
      }

   }

   /**
    * Per-update upkeep for animation-driven actors: marks the player's rope target with bit 64 on
    * its last frame, raises flags or removes transient (id -1) sprite-69 actors, and in state 4
    * lets the actor hit the player.
    */
   private void updateInteraction() {
      if (game.player.ropeTarget == this && this.isLastFrame()) {
         this.childId |= 64;
      }

      if (this.sprite == game.findSprite(69)) {
         if (this.state != 2 && this.state != 6 && this.state != 8) {
            if (this.isLastFrame() && this.id == -1) {
               game.removeActor(this);
            }
         } else if (this.isLastFrame() && this.id == -1) {
            this.childId |= 32;
            this.childId |= 64;
         }
      } else {
         if (this.state == 4) {
            // Bounds are refreshed first so the overlap test uses this frame's position rather
            // than a stale box.
            this.updateBounds();
            if (rectsOverlap(this.collisionBox, game.player.collisionBox) && game.player.state != 317) {
               // Sends event 4 with this actor as source; player state 317 suppresses it.
               game.player.handleEvent(4, 0, 0, this);
            }
         }

         if (this.isLastFrame() && this.id == -1) {
            game.removeActor(this);
         }
      }

   }

   /**
    * Keeps the player from walking through this actor, or lets a sprite-15 actor catch an airborne
    * player. The nested guards skip all handling for state 139, for sprite 11 while the player is
    * in state 6, while carrying a sprite-43 object, and for states 18, 131 and 146 unless the
    * player is in state 12 (and behind the actor for 131 and 146).
    */
   private void resolvePlayerCollision() {
      if (this.state != 139 && (game.player.state != 6 || this.spriteIndex != 11)) {
         if (game.player.carriedObject == null || game.player.carriedObject.spriteIndex != 43) {
            if (this.state != 18 || game.player.state == 12) {
               if (this.state != 131 && this.state != 146 || game.player.state == 12 && game.player.isBehind(this)) {
                  int[] box = this.collisionBox;
                  if (rectsOverlap(game.player.collisionBox, box)) {
                     if (game.player.carriedObject == null) {
                        // Sprite 15 in state 6 or 8 catches a player in an airborne action: motion
                        // stops, animation 209 plays and the player becomes attached to it as
                        // carriedObject.
                        if (this.spriteIndex == 15 && (this.state == 6 || this.state == 8) && game.player.isAirborneAction(game.player.state)) {
                           game.player.velX = 0;
                           game.player.velY = 0;
                           game.player.setAnim(209);
                           game.player.attachTo(null);
                           this.stateTimer = 0;
                           // The player lands on the box edge on their own side: right edge [2] if
                           // they were right of the actor, else left edge [0], one unit below the
                           // top.
                           game.player.worldX = game.player.worldX - this.worldX > 0 ? this.collisionBox[2] : this.collisionBox[0];
                           game.player.worldY = this.collisionBox[1] + 1;
                           // With carriedObject set, the next call bails out at the carriedObject
                           // test until it is cleared.
                           game.player.carriedObject = this;
                           return;
                        }

                        if (game.player.state <= 43) {
                           if (game.player.worldX <= this.worldX && game.player.velX >= 0 && !game.player.facingBlocked()) {
                              // The player's centre is set the sum of both half-widths away: with
                              // player width 20, box width 40 and actor at 300, the player ends at
                              // 300 - 10 - 20 = 270.
                              game.player.worldX = this.worldX - (game.player.collisionBox[2] - game.player.collisionBox[0]) / 2 - (box[2] - box[0]) / 2;
                              game.player.velX = game.player.accelX = 0;
                              game.player.velX = -1;
                           } else if (game.player.worldX > this.worldX && game.player.velX <= 0 && !game.player.facingBlocked()) {
                              game.player.worldX = (box[2] - box[0]) / 2 + (this.worldX + (game.player.collisionBox[2] - game.player.collisionBox[0]) / 2);
                              game.player.velX = game.player.accelX = 0;
                              game.player.velX = 1;
                           }

                           // One physics step runs with the small push velocity set just above,
                           // then velX is cleared so no drift remains.
                           game.player.updatePhysics(true);
                           game.player.velX = 0;
                        }
                     }
                  }

               }
            }
         }
      }
   }

   /**
    * Scans outward from both sides of the box, 30 units (one tile) per step for up to four steps,
    * storing both tile types in cornerTypeA and cornerTypeB. Returns true when the left side
    * reaches a type below 10 first, false when the right does or neither does; at the same step
    * the left side wins.
    */
   private boolean scanLedges() {
      // Java's % keeps the sign, so +510 keeps the row positive: top 1100 gives 80 + 510 = 590,
      // tile row 19; top -20 gives 490.
      int row = this.collisionBox[1] % 510 + 510;

      for (int step = 1; step < 5; step++) {
         int leftX = this.collisionBox[0] - step * 30;
         int rightX = this.collisionBox[2] + step * 30;
         this.cornerTypeA = getTileAt(leftX / 30, row / 30);
         this.cornerTypeB = getTileAt(rightX / 30, row / 30);
         if (this.cornerTypeA < 10) {
            return true;
         }

         if (this.cornerTypeB < 10) {
            return false;
         }
      }

      return false;
   }

   /**
    * Returns a contact code: 0 for none, 6 when the player's body or hitBox overlaps, and for a
    * player in front and within the vertical band 4, 7, 3 or 1 by distance. Example: dx -80, dy
    * 10, actor facing left, subState not 6: distY 10 is within 15 but distX 80 is over 55, so it
    * falls to the 100 test and returns 3.
    */
   private int classifyContact() {
      if (this.idleIfDone() || game.player.isDead() || game.player.state == 268 || game.player.state == 267 || game.player.state == 291) {
         return 0;
      } else {
         int dx = game.player.worldX - this.worldX;
         int dy = game.player.worldY - this.worldY;
         if ((game.player.subState & 8) != 0) {
            return 0;
         } else {
            int distX;
            if (!rectsOverlap(game.player.collisionBox, this.collisionBox) && !rectsOverlap(game.player.hitBox, this.collisionBox)) {
               // posBackX[11] and [12] are the top and bottom from updateHitboxes; the player must
               // overlap that band and be on the side the actor faces, with facingLeft needing dx
               // <= 0.
               if (this.posBackX[12] <= game.player.collisionBox[1] || this.posBackX[11] >= game.player.collisionBox[3] || this.facingLeft != dx <= 0) {
                  return 0;
               } else {
                  distX = dx < 0 ? -dx : dx;
                  int distY = dy < 0 ? -dy : dy;
                  if (distY <= 15) {
                     if (distX <= 55) {
                        return 4;
                     }

                     if (this.subState == 6) {
                        return 7;
                     }
                  }

                  if (distX <= 100) {
                     return 3;
                  } else {
                     return distX <= 240 ? 1 : 0;
                  }
               }
            } else {
               // A player carrying a sprite-15 object is ignored when more than 15 units off
               // vertically.
               if (game.player.carriedObject != null && game.player.carriedObject.spriteIndex == 15 && Math.abs(dy) > 15) {
                  return 0;
               } else {
                  // Bit 256 of the player's subState is turned into bit 16; -257 clears only bit
                  // 256.
                  if ((game.player.subState & 256) != 0) {
                     game.player.subState &= -257;
                     game.player.subState |= 16;
                  }

                  return 6;
               }
            }
         }
      }
   }

   /**
    * Derives world bounds from offsets 15 and 16 and sizes 17 and 18: slot 9 left, 10 right, 11
    * top, 12 bottom. E.g. worldX 200, offset -20, width 40 gives 180 to 220. It must run after
    * movement, before classifyContact reads slots 11 and 12.
    */
   private void updateHitboxes() {
      this.posBackX[9] = this.worldX + this.posBackX[15];
      this.posBackX[11] = this.worldY + this.posBackX[16];
      this.posBackX[10] = this.worldX + this.posBackX[15] + this.posBackX[17];
      this.posBackX[12] = this.worldY + this.posBackX[16] + this.posBackX[18];
   }

   /**
    * In player state 38, true when the player's worldY exceeds this actor's by less than 60 and
    * worldX is within 30; in state 203, true on hitBox overlap; false otherwise.
    */
   private boolean isPlayerAbove() {
      if (game.player.state == 38) {
         if (game.player.worldY > this.worldY && Math.abs(game.player.worldY - this.worldY) < 60 && Math.abs(game.player.worldX - this.worldX) < 30) {
            return true;
         }
      } else if (game.player.state == 203 && rectsOverlap(game.player.hitBox, this.collisionBox)) {
         return true;
      }

      return false;
   }

   /**
    * Stops the actor and, unless canStepOnEdge or wallAheadBelow holds, moves it to just beyond
    * the player's hitBox on the side the player faces, keeping its own box offset. If the new
    * spot's tile type is 20 or 0 the move is undone and the actor is pushed with velX ±2560 and an
    * opposing accelX of half that.
    */
   private void bounceOffBoundary() {
      this.velX = 0;
      this.accelX = 0;
      if (!this.canStepOnEdge() && !this.wallAheadBelow()) {
         if (!game.player.facingLeft) {
            if (this.worldX >= game.player.worldX) {
               int previousX = this.worldX;
               // Puts the box's left edge on the hitBox's right edge: hitBox right 400 with worldX
               // 10 past the box left gives worldX 410.
               this.worldX = game.player.hitBox[2] + (this.worldX - this.collisionBox[0]);
               if (this.getTileAt(this.worldX / 30, this.worldY / 30) == 20 || this.getTileAt(this.worldX / 30, this.worldY / 30) == 0) {
                  this.worldX = previousX;
                  this.velX = 2560;
                  this.accelX = -1280;
               }
            }
         } else if (game.player.facingLeft && this.worldX <= game.player.worldX) {
            int previousX = this.worldX;
            this.worldX = game.player.hitBox[0] - (this.collisionBox[2] - this.worldX);
            if (this.getTileAt(this.worldX / 30, this.worldY / 30) == 20 || this.getTileAt(this.worldX / 30, this.worldY / 30) == 0) {
               this.worldX = previousX;
               this.velX = -2560;
               this.accelX = 1280;
            }
         }
      }

   }

   /**
    * Player states 216 and 217 are never ignored. Otherwise a sprite-11 variant-2 actor ignores
    * the player outside states 11, 12 and 6, or during player states 68 and 69; sprite 73 ignores
    * only during 69; any other sprite never does.
    */
   private boolean isPlayerIgnored() {
      if (game.player.state != 216 && game.player.state != 217) {
         return this.spriteIndex == 11 && this.posBackX[0] == 2 ? this.state != 11 && this.state != 12 && this.state != 6 || game.player.state == 68 || game.player.state == 69 : this.spriteIndex == 73 ? game.player.state == 69 : false;
      } else {
         return false;
      }
   }

   /**
    * Always returns false; its work is side effects. An attack whose hitBox has width and overlaps
    * this actor forces player animation 8 once, sets bit 128 on game.marker, and gives sprite 11
    * or 73 a 16-tick timer with a stagger animation.
    */
   private boolean triggerAlertOnHit() {
      if (game.player.hitBox[0] != game.player.hitBox[2] && rectsOverlap(this.collisionBox, game.player.hitBox) && game.player.isAttackState()) {
         if (game.player.state != 8) {
            game.player.setAnim(8);
            game.marker.childId |= 128;
         }

         switch(this.spriteIndex) {
            case 11:
               if (this.state != 17) {
                  this.stateTimer = 16;
                  this.setAnim(17);
               }
               break;
            case 73:
               if (this.state != 17) {
                  this.stateTimer = 16;
                  this.setAnim(167);
               }
               break;
            default:
               break;
         }
      }

      return false;
   }

   private boolean canInteract() {
      return false;
   }

   /**
    * Applies the player's hit to this actor and returns true when the hit sent it into the
    * knockdown action 85 or actOnTarget reports true. Damage comes from the difficulty tables by
    * player state: 183, 184, 216 and 217 use specialHitDamage, sprite 73 during 286 or 287 uses
    * crouchSpeeds, sprite 11 variant 2 and other sprite-73 hits use rightPadding, and other actors
    * use levelCosts.
    */
   private boolean updateGravity() {
      if (this.idleIfDone()) {
         return false;
      } else {
         // Sprite 11 variant 2 takes activeSprite unless the holder is in state 18; other actors
         // need an attack state and nearness first, and the first one met during player state 67
         // with the claim free takes it and sets alerted.
         if (this.spriteIndex != 11 || this.posBackX[0] != 2) {
            if (!game.player.isAttackState()) {
               return false;
            }

            if (!this.isNearPlayer()) {
               return false;
            }

            if (!alerted && (activeSprite == null || activeSprite == this) && game.player.state == 67) {
               if (activeSprite == null) {
                  activeSprite = this;
               }

               alerted = true;
            }
         } else {
            if (activeSprite != this && (activeSprite == null || activeSprite != null && activeSprite.state != 18)) {
               activeSprite = this;
            }

            if (!game.player.isAttackState()) {
               return false;
            }
         }

         // A hitBox whose left equals its right has no width and counts as no attack.
         if (game.player.hitBox[0] != game.player.hitBox[2] && rectsOverlap(this.collisionBox, game.player.hitBox)) {
            this.faceTarget();
            if (game.player.state != 183 && game.player.state != 184 && game.player.state != 216 && game.player.state != 217) {
               if (this.spriteIndex == 11 && this.posBackX[0] == 2) {
                  this.health -= rightPadding[game.difficulty];
               } else if (this.spriteIndex == 73) {
                  if (game.player.state != 286 && game.player.state != 287) {
                     this.health -= rightPadding[game.difficulty];
                  } else {
                     this.health -= crouchSpeeds[game.difficulty];
                  }
               } else {
                  if (game.player.state == 67) {
                     this.faceTarget();
                  }

                  // Sprite 11 variant 0 at exactly half its animDelayTable health staggers instead
                  // of taking damage on every third such hit (pendingIndex 3, 6 and so on); the
                  // count is static, so it is shared by all actors.
                  if (this.spriteIndex == 11 && this.posBackX[0] == 0 && this.health == animDelayTable[game.difficulty] / 2) {
                     ++pendingIndex;
                     if (pendingIndex % 3 == 0) {
                        if (game.player.state != 8) {
                           game.player.setAnim(8);
                           game.marker.childId |= 128;
                        }

                        if (this.state != 17) {
                           this.stateTimer = 16;
                           this.setAnim(17);
                           this.bounceOffBoundary();
                        }

                        return false;
                     }
                  }

                  this.health -= levelCosts[game.difficulty];
               }
            } else {
               this.health -= specialHitDamage[game.difficulty];
               // Player states 216 and 217 against sprite 11 zero its health and throw it opposite
               // its facing with velX ±5120 and an opposing accelX of ∓2560.
               if (this.spriteIndex == 11 && (game.player.state == 216 || game.player.state == 217)) {
                  if (game.player.state == 216 || game.player.state == 217) {
                     this.health = 0;
                     if (this.facingLeft) {
                        this.velX = 5120;
                        this.accelX = -2560;
                     } else {
                        this.velX = -5120;
                        this.accelX = 2560;
                     }
                  }

                  // The state-85 check keeps the effects, sound and push from repeating on later
                  // hits.
                  if (this.state != 85) {
                     spawnActor(8, 61, 1, this.facingLeft, this.worldX, this.worldY - 40, 300);
                     if (game.extraFx) {
                        spawnActor(8, 69, 1, this.facingLeft, this.worldX, this.worldY - 40, 300);
                     }

                     this.triggerAction(85, 157, -1, -1);
                     if (this.spriteIndex == 11 && this.posBackX[0] == 0) {
                        this.health = 30;
                     }

                     this.bounceOffBoundary();
                     game.playSound(13);
                  }

                  return true;
               }
            }

            // Variant-0 sprite 11 with health at or below one normal hit is knocked down here,
            // whichever attack landed.
            if (this.spriteIndex == 11 && this.posBackX[0] == 0 && this.health <= levelCosts[game.difficulty] && this.state != 85) {
               spawnActor(8, 61, 1, this.facingLeft, this.worldX, this.worldY - 40, 300);
               if (game.extraFx) {
                  spawnActor(8, 69, 1, this.facingLeft, this.worldX, this.worldY - 40, 300);
               }

               this.triggerAction(85, 157, -1, -1);
               this.bounceOffBoundary();
               game.playSound(13);
               return true;
            } else {
               return this.actOnTarget();
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Offers and performs a finishing move when the player is close; returns true only when a
    * follow-up animation was chosen. Sprites 47 and 50 change animation but leave nextAnim at -1,
    * so for them it returns false.
    */
   private boolean tryAttackPlayer() {
      boolean result;
      if (game.player.isDead()) {
         result = false;
      } else if (this.isSpecialItem()) {
         result = false;
      } else if (game.player.state != 297 && this.state != 175) {
         // These player states, or bonusFlag, release this actor's child and remove it by id.
         if (game.player.state == 268 || game.player.state == 267 || game.player.state == 271 || game.player.state == 270 || game.player.state == 291 || bonusFlag) {
            this.releaseChild();
            game.removeById(this.id);
            result = false;
         } else if (this.spriteIndex == 11 && this.posBackX[8] == 999) {
            result = false;
         } else {
            int dx = game.player.worldX - this.worldX;
            // The gap is measured from the bottom of the player's box within 8 units; in player
            // state 38 it is measured from the top, within 30.
            int dy = game.player.collisionBox[3] - this.worldY;
            int reachY = 8;
            if (game.player.state == 38) {
               dy = game.player.collisionBox[1] - this.worldY;
               reachY = 30;
            }

            int distX = dx < 0 ? -dx : dx;

            if (dy < 0) {
               dy = -dy;
            }

            if ((game.player.subState & 8) != 0 && bonusFlag) {
               result = false;
            } else if (game.player.state == 284) {
               result = false;
            } else {
               int nextAnim = -1;
               // The child is released unless the player is behind this actor and this actor is
               // not behind the player.
               if (!game.player.isBehind(this) || this.isBehind(game.player)) {
                  this.releaseChild();
               }

               if (distX < 120 && dy < reachY && game.player.state != 203 && game.player.state != 204 && game.player.state != 310 && game.player.state != 311) {
                  if ((game.player.isBehind(this) && !this.isBehind(game.player) || game.player.state == 38) && this.animSpeed == 0 && game.player.state != 49
                        && game.player.state != 283 && game.player.state != 357 && game.player.state != 360) {
                     // The prompt is placed 127 units above the actor under its id and removed by
                     // that id once the input mask 65568 is seen.
                     game.placeAt(this.worldX, this.worldY - 127, this.id);
                     if (game.hasInput(65568)) {
                        game.removeById(this.id);
                        this.releaseChild();
                        this.childSprite = null;
                        if (game.player.state == 38) {
                           if (game.player.worldX - this.worldX > 0) {
                              game.player.facingLeft = true;
                           } else if (game.player.worldX - this.worldX < 0) {
                              game.player.facingLeft = false;
                           }

                           this.facingLeft = game.player.facingLeft;
                        }

                        this.playAttackBurst();
                        // Distances from 61 to 119, or player state 38, send event 49 and those
                        // under 60 send 283, each targeting 30 units past the actor on the side
                        // away from the player; at exactly 60 no event is sent but nextAnim is
                        // still 21.
                        if (distX < 120 && distX > 60 || game.player.state == 38) {
                           game.player.handleEvent(6, 49, dx < 0 ? this.worldX + 30 : this.worldX - 30, this);
                           nextAnim = 21;
                        } else if (distX < 60) {
                           game.player.handleEvent(6, 283, dx < 0 ? this.worldX + 30 : this.worldX - 30, this);
                           nextAnim = 21;
                        } else {
                           nextAnim = 21;
                        }
                     }
                  }
               } else if (game.player.state != 203 && game.player.state != 89 && game.player.state != 271 && game.player.state != 297) {
                  this.releaseChild();
               }

               // Sprite 11 at animSpeed 6 in state 24, while the player is in state 89, takes a
               // different finisher with the prompt 172 units up.
               if (this.spriteIndex == 11 && this.animSpeed == 6 && game.player.state == 89 && this.state == 24) {
                  game.placeAt(this.worldX, this.worldY - 172, this.id);
                  if (game.hasInput(65568)) {
                     this.subState = 2;
                     this.health = 0;
                     game.helper.setAnim(55);
                     game.helper.childId &= -65;
                     game.player.releaseSub();
                     nextAnim = 20;
                     this.playAttackBurst();
                     game.player.handleEvent(6, 90, this.worldX, this);
                     // posBackX[14] of 6 sets pendingDirection 1 and 7 sets 2; other values leave
                     // it unchanged.
                     if (this.spriteIndex == 11 && (this.posBackX[14] == 6 || this.posBackX[14] == 7)) {
                        if (this.posBackX[14] == 6) {
                           game.player.pendingDirection = 1;
                        } else if (this.posBackX[14] == 7) {
                           game.player.pendingDirection = 2;
                        }
                     }
                  }
               }

               if (this.spriteIndex == 47 && game.player.state == 89 && this.state == 80) {
                  game.placeAt(this.worldX, this.worldY - 172, this.id);
                  if (game.hasInput(65568)) {
                     this.subState = 2;
                     this.health = 0;
                     this.setAnim(94);
                     game.helper.setAnim(55);
                     game.helper.childId &= -65;
                     game.player.releaseSub();
                     game.player.handleEvent(6, 90, this.worldX, this);
                     // The player's pendingDirection is copied straight from this actor's variant
                     // slot.
                     game.player.pendingDirection = this.posBackX[0];
                  }
               }

               if (this.spriteIndex == 50 && game.player.state == 89 && this.state == 119) {
                  game.placeAt(this.worldX, this.worldY - 172, this.id);
                  if (game.hasInput(65568)) {
                     this.subState = 2;
                     this.health = 0;
                     this.setAnim(130);
                     game.helper.setAnim(55);
                     game.helper.childId &= -65;
                     game.player.releaseSub();
                     game.player.handleEvent(6, 90, this.worldX, this);
                     game.player.pendingDirection = this.posBackX[0];
                  }
               }

               if (nextAnim == -1) {
                  result = false;
               } else {
                  this.velX = 0;
                  // Sprite 11 plays nextAnim, sprite 17 plays animation 68 with sound 13, and
                  // other sprites are only stopped.
                  if (this.spriteIndex == 11) {
                     this.setAnim(nextAnim);
                  } else if (this.spriteIndex == 17) {
                     this.setAnim(68);
                     game.playSound(13);
                  }

                  result = true;
               }
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True whenever a boss is active; otherwise the actor tracks a player it can attack who is not
    * already near it and is not in state 284 or 285.
    */
   private boolean shouldTrackPlayer() {
      if (isBossActive()) {
         return true;
      } else {
         return this.canAttack(game.player) && !this.isNearSprite(game.player) && game.player.state != 284 && game.player.state != 285;
      }
   }
}
