/*
 * Runs a top-down shooter round on a full-screen GameCanvas, with one game thread and the UI
 * thread sharing static state. Until fire is pressed the loop shows a team-selection screen. After
 * that, each pass reads the keys, updates ammo, weapon, movement, animation and bullets, paints
 * the map, sprites and HUD, and flushes. keyPressed runs on the UI thread and changes weaponType,
 * the menus and running, which the loop reads on its next pass. initGame must run before
 * startGame, because run and keyPressed use the statics it fills. When either unit's health
 * reaches zero, delayCounter drains, then the winner's count rises and resetRound puts both units
 * back at their spawns.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Pause after a death: starts at 2000 and drops 10 per loop while a unit is dead, so a round
     * resets after 200 loops.
     */
    private  static int delayCounter;
    /**
     * Index 0 is slot 1 (weaponType 1) and index 1 is slot 2 (weaponType 2); 1 means the clip has
     * shots and 0 means empty. initGame sets both to -1 until the first game tick.
     */
    private  static byte[] fireGates = new byte[2];
    private  static Thread gameThread;
    private static PlayerSprite playerUnit;
    private static LayerManager layers;
    /**
     * Keypad-style codes shared with playerUnit.getDirection(): 2 up, 8 down, 4 left, 6 right, 0
     * for no movement key.
     */
    private static byte moveDirection;
    private static int[] frameSequence = {0, 1, 2, 3, 4, 5};
    private static long frameTime;
    /**
     * Target milliseconds per loop; run sleeps one millisecond either side of this value.
     */
    private static long frameInterval = 12;
    private static MapLoader mapLoader;
    private static TiledLayer mapLayer;
    private static TiledLayer overlayLayer;
    private static Image effectImage;
    /**
     * Index 0 holds the terrain layer, 1 the decor layer and 2 the shadow layer from MapLoader.
     */
    private static TiledLayer[] wallLayers = new TiledLayer[3];
    private static byte animFrame;
    private static Image shootImage;
    private static Sprite shootSprite;
    private static FacingSprite weaponSprite;
    private static Bullet currentBullet;
    private static Bullet newBullet;
    private static Vector bullets;
    /**
     * Loop flag for run: 1 keeps it looping. The pause menu's Exit sets it to 0.
     */
    private static byte running = 0;
    private static long sleepTime;
    /**
     * 1 on ticks where slot 1 is held firing with shots left; it drives the automatic-fire
     * cadence.
     */
    private static byte fireState;
    private static byte walkFrame;
    private static byte frameCounter;
    private static LegsSprite legsSprite;
    private static Image ctImage;
    private static Image tImage;
    private static Image nsImage;
    private static boolean gameStarted;
    private static byte teamSide;
    private static int tickCount = 0;
    /**
     * Frame indices on the player sprite shown while the pistol or rifle slot is active; the knife
     * slot uses frame 0.
     */
    private static int pistolFrame = 3;
    private static int rifleFrame = 4;
    /**
     * Active slot: 1 rifle, 2 pistol, 3 knife; keys 1 and 3 cycle it inside the buy zone.
     */
    private static int weaponType;
    private static WeaponImages weaponImages;
    private static WeaponConfig uspConfig;
    private static WeaponConfig m4a1Config;
    private static WeaponConfig glockConfig;
    private static WeaponConfig ak47Config;
    /**
     * Ticks a reload takes. It is refreshed every game tick from the fps text, so reloads last
     * about one second of frames.
     */
    private static int reloadTicks;
    private static Sprite playerShadow;
    private static TextLabel healthLabel;
    private static TextLabel timerLabel;
    private static TextLabel clipLabel;
    private static TextLabel reserveLabel;
    private static WeaponConfig currentWeapon;
    /**
     * Multiplied by the measured fps to size roundLength.
     */
    private static int baseFps = 60;
    private static int countdown;
    private static int roundLength;
    private  static int knifeHeld;
    private static Sprite knifeSprite;
    /**
     * Semi-automatic trigger state for slot 2; see the sequence described inside run.
     */
    private static short pistolTrigger;
    /**
     * -1 while not firing, so the first increment gives 0 and the first automatic shot leaves at
     * once.
     */
    private static short fireCooldown = -1;
    /**
     * Four numeric strings: the x and y of one spawn, then the x and y of the other.
     */
    private static String[] spawnPoints = new String[4];
    /**
     * Per-slot ammo arrays, [0] for slot 1 and [1] for slot 2; clip and reserve are derived each
     * tick from shotCount and reloadedAmmo.
     */
    private  static int[] reserveAmmo = new int[2];
    private  static int[] clipAmmo = new int[2];
    private static int[] shotCount = new int[2];
    private static int[] reloadedAmmo = new int[2];
    private static Image slashImage;
    /**
     * Knife animation counter; values 2 to 7 show the slash sprite.
     */
    private static int slashCounter;
    /**
     * Each icon uses one frame of hud.png: 0 sits by the health text, 1 by the timer and 2 by the
     * ammo counts.
     */
    private static Sprite[] hudIcons = new Sprite[3];
    private  static int reloadCounter;
    /**
     * 1 while the pause menu is shown; the whole update block in run is skipped, and only painting
     * continues.
     */
    private static byte menuOpen;
    /**
     * Pause-menu selection, kept between 1 (Resume) and 3 (Exit).
     */
    private static int menuCursor;
    private static EnemySprite enemy;
    private static Sprite enemyShadow;
    private static String tWinText = "Terrorists Win";
    private static String ctWinText = "Conter-Terrorists Win";
    private  static int roundCount;
    private  static int tWinCount;
    private  static int ctWinCount;
    /**
     * Centre-screen banner text; it is drawn only while showMessage is true.
     */
    private  static String messageText = "null";
    private  static boolean showMessage;
    private  static String[] menuItems = new String[7];
    /**
     * True while the buy list is drawn; it blocks movement, firing and weapon switching until key
     * 0 closes it.
     */
    private static boolean buyMenuOpen;
    private static TiledLayer hudLayer;
    private static Sprite buyZoneSprite;

    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed, which the menus and weapon
        // switching depend on, alongside getKeyStates polling.
        super(false);
        this.setFullScreenMode(true);
    }

    /**
     * Builds every shared object for one level: map and spawn strings, the four weapon configs,
     * labels, images, sprites, layers and counters. Any failing image load throws IOException out
     * of this method. A failure inside the weapon-config block is only printed.
     */
    public final void initGame(int level) throws IOException {
        mapLoader = new MapLoader("" + level);
        spawnPoints = mapLoader.loadStrings("" + level);
        try {
            uspConfig = new WeaponConfig(12, 96, 15, 12, reloadTicks, 0);
            glockConfig = new WeaponConfig(20, 120, 12, 10, reloadTicks, 0);
            m4a1Config = new WeaponConfig(30, 90, 28, 25, reloadTicks, 12);
            ak47Config = new WeaponConfig(30, 90, 40, 35, reloadTicks, 25);
            currentWeapon = new WeaponConfig();
        } catch (Exception e) {
            System.err.println("" + e + "hh");
        }
        // The round length is baseFps seconds in countdown steps, scaled by the current fps.
        roundLength = countdown = (int) (baseFps * FpsCounter.fps());
        healthLabel = new TextLabel();
        timerLabel = new TextLabel();
        clipLabel = new TextLabel();
        reserveLabel = new TextLabel();
        weaponImages = new WeaponImages();

        slashImage = loadKnifeSlashImage();
        knifeSprite = new Sprite(slashImage);
        knifeSprite.setVisible(false);

        ctImage = Image.createImage("/res/image/player/ct1.png");
        tImage = Image.createImage("/res/image/player/t1.png");
        nsImage = Image.createImage("/res/image/ns.png");

        effectImage = Image.createImage("/res/image/e.png");

        buyZoneSprite = new Sprite(Image.createImage("/res/image/buyzone.png"));

        // Each icon gets its own Sprite over hud.png cut into 30x31 frames, fixed on frame i.
        int[] iconFrames = {0, 1, 2};
        for (int i = 0; i < 3; i++) {
            hudIcons[i] = new Sprite(Image.createImage("/res/image/hud.png"), 30, 31);
            hudIcons[i].setFrameSequence(iconFrames);
            hudIcons[i].setFrame(i);
        }

        playerUnit = new PlayerSprite(nsImage);
        enemy = new EnemySprite(nsImage, 30, 30);
        enemy.spawn(100, 1);
        // Shadows are created from the units here; run moves them to their unit's position every
        // tick.
        playerShadow = playerUnit.createShadow();
        enemyShadow = enemy.createShadow();
        playerUnit.reset(100, 2);
        playerUnit.setFrameSequence(frameSequence);
        enemy.setFrameSequence(frameSequence);
        legsSprite = new LegsSprite();

        menuItems[0] = "1.PISTOLS";
        menuItems[1] = "2.SHOTGUNS";
        menuItems[2] = "3.SMG";
        menuItems[3] = "4.RIFLES";
        menuItems[4] = "5.MACHINE GUNS";
        menuItems[5] = "6.PISTOLS AMMO";
        menuItems[6] = "7.PRIMARY AMMO";

        // Blank layer that run keeps centred on the player each tick.
        hudLayer = mapLoader.createBlankLayer();

        mapLayer = mapLoader.topLayer();
        overlayLayer = mapLoader.bottomLayer();
        wallLayers[0] = mapLoader.terrainLayer();
        wallLayers[1] = mapLoader.decorLayer();
        wallLayers[2] = mapLoader.shadowLayer();
        layers = new LayerManager();

        // Side 1 by default; the selection screen switches between 1 and 2 before the game starts.
        teamSide = 1;

        shootImage = Image.createImage("/res/image/shoot.png");

        shootSprite = new Sprite(shootImage, shootImage.getWidth(), shootImage.getHeight());

        weaponSprite = new FacingSprite(WeaponImages.nullImage);

        bullets = new Vector();

        gameStarted = false;

        // Each game begins on the pistol slot.
        weaponType = 2;

        reloadCounter = 0;
        menuCursor = 1;
        menuOpen = 0;
        tWinCount = 0;
        ctWinCount = 0;
        delayCounter = 2000;
        for (int i = 0; i < 2; i++) {
            fireGates[i] = -1;
        }
    }

    /**
     * Sets up a new round: clears shot and reload counters, swaps spawns by team, and restores
     * health and visibility. The countdown restarts at roundLength.
     */
    private static void resetRound() {
        // Reuses the objects and layers built by initGame and layoutLayers; it only resets
        // counters, positions, health and visibility.
        roundCount++;
        delayCounter = 2000;
        countdown = roundLength;
        shotCount[0] = 0;
        shotCount[1] = 0;
        reloadedAmmo[0] = 0;
        reloadedAmmo[1] = 0;
        showMessage = false;
        if (teamSide == 1) {
            playerUnit.placeAt(Integer.parseInt(spawnPoints[2]), Integer.parseInt(spawnPoints[3]));
            enemy.setTarget(Integer.parseInt(spawnPoints[0]), Integer.parseInt(spawnPoints[1]));
        }
        if (teamSide == 2) {
            playerUnit.placeAt(Integer.parseInt(spawnPoints[0]), Integer.parseInt(spawnPoints[1]));
            enemy.setTarget(Integer.parseInt(spawnPoints[2]), Integer.parseInt(spawnPoints[3]));
        }
        // Visibility is restored here because the death branches in run hide the dead unit's
        // sprites.
        playerUnit.setHealth(100);
        enemy.heal(100);
        enemy.setVisible(true);
        enemyShadow.setVisible(true);
        playerUnit.setVisible(true);
        playerShadow.setVisible(true);
        legsSprite.setVisible(true);
        weaponSprite.setVisible(true);
    }

    public final void run() {
        // Off-screen buffer of the GameCanvas; nothing drawn to it appears until flushGraphics at
        // the end of each pass.
        Graphics g = this.getGraphics();

        int tick = 0;

        healthLabel.setGraphics(g);
        timerLabel.setGraphics(g);
        clipLabel.setGraphics(g);
        reserveLabel.setGraphics(g);

        // Each pass runs input, update, paint, flush and then sleep, in that order, until running
        // leaves 1.
        while (running == 1) {
            long timeNow = System.currentTimeMillis();

            // Map and opponent links are set again on every pass, before any movement or firing
            // uses them.
            playerUnit.setMap(mapLayer);
            playerUnit.setOpponent(enemy);
            enemy.setMap(mapLayer);
            enemy.setOpponent(playerUnit);

            // Latched key bits since the last call; the selection screen below compares them with
            // == so only a lone key counts.
            int keyStates = this.getKeyStates();
            if (gameStarted) {

                // Only the active slot's clip is recomputed, from the current config. For example,
                // with a clipSize of 30 and shotCount[0] of 7, clipAmmo[0] becomes 23.
                if (weaponType == 1) {
                    clipAmmo[0] = currentWeapon.clipSize - shotCount[0];
                } else {
                    clipAmmo[1] = currentWeapon.clipSize - shotCount[1];
                }
                if (weaponType == 2) {
                    reserveAmmo[1] = currentWeapon.reserveSize - reloadedAmmo[1];
                } else {
                    reserveAmmo[0] = currentWeapon.reserveSize - reloadedAmmo[0];
                }
                // A positive clipAmmo means shots remain in the clip; fireGates gates
                // firing for each slot.
                if (clipAmmo[0] > 0) {
                    fireGates[0] = 1;
                } else {
                    fireGates[0] = 0;
                }
                if (clipAmmo[1] > 0) {
                    fireGates[1] = 1;
                } else {
                    fireGates[1] = 0;
                }
                // Once a slot has used all its shots, updateReload counts ticks toward refilling
                // it, but only while reserveAmmo is still positive.
                if (clipAmmo[0] <= 0) {
                    if (reserveAmmo[0] > 0) {
                        updateReload();
                    }
                }
                if (clipAmmo[1] <= 0) {
                    if (reserveAmmo[1] > 0) {
                        updateReload();
                    }
                }
                // The fps text must parse as an integer, or parseInt throws NumberFormatException
                // and ends the loop.
                reloadTicks = Integer.parseInt(FpsCounter.fpsText());
                // Movement, firing, camera, animation and the countdown all live inside this
                // check, so the pause menu freezes them.
                if (menuOpen == 0) {
                    if (playerUnit.getHealth() > 0) {
                        if (!buyMenuOpen) {
                            // fireState is 1 only when fire is held, slot 1 has shots and
                            // weaponType is 1.
                            if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                                if (fireGates[0] == 1) {
                                    if (weaponType == 1) {
                                        fireState = 1;
                                    } else {
                                        fireState = 0;
                                    }
                                } else {
                                    fireState = 0;
                                }
                            } else {
                                fireState = 0;
                            }
                            if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                                if (weaponType == 3) {
                                    knifeHeld = 1;
                                } else {
                                    knifeHeld = 0;
                                }
                            } else {
                                knifeHeld = 0;
                            }
                            // With weaponType 2 held, pistolTrigger goes 1, 2, 0 and then stays 0
                            // until fire is released. Releasing it, or any other weapon, resets it
                            // to 1. Only the value 2 (pistolTrigger > 1) fires below, so one press
                            // fires once more.
                            if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                                if (fireGates[1] == 1) {
                                    if (weaponType == 2) {
                                        if (pistolTrigger != 0) {
                                            pistolTrigger++;
                                        }
                                        if (pistolTrigger == 3) {
                                            pistolTrigger = 0;
                                        }
                                    } else {
                                        pistolTrigger = 1;
                                    }
                                } else {
                                    pistolTrigger = 1;
                                }
                            } else {
                                pistolTrigger = 1;
                            }
                            // first pressed direction wins: up, down, left, right
                            if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                                moveDirection = 2;
                            } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                                moveDirection = 8;
                            } else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                                moveDirection = 4;
                            } else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                                moveDirection = 6;
                            } else {
                                moveDirection = 0;
                            }
                            // The four movement checks are exclusive because moveDirection holds
                            // only one code per tick.
                            if (moveDirection == 2) {
                                playerUnit.moveUp();
                            }
                            if (moveDirection == 8) {
                                playerUnit.moveDown();
                            }
                            if (moveDirection == 4) {
                                playerUnit.moveLeft();
                            }
                            if (moveDirection == 6) {
                                playerUnit.moveRight();
                            }
                            // The gap between automatic shots comes from the fps and the config's
                            // fireDelay. With fps 60 and a fireDelay of 100, the limit is
                            // 60/(1000/100) = 6, so the cooldown counts 0 to 6, then wraps to 0 on
                            // the next tick and fires: one shot every 7 ticks.
                            if (fireState == 1) {
                                fireCooldown++;
                                if (fireCooldown > FpsCounter.fps() / (1000 / currentWeapon.fireDelay)) {
                                    fireCooldown = 0;
                                }
                                animFrame++;
                                if (fireCooldown == 0) {
                                    fireBullet();
                                }
                                if (animFrame == 5) {
                                    animFrame = 0;
                                }
                            } else {
                                fireCooldown = -1;
                            }
                            // Fires on the single tick where pistolTrigger is 2, so one press
                            // gives one pistol shot.
                            if (pistolTrigger > 1) {
                                animFrame++;
                                fireBullet();
                                if (animFrame == 5) {
                                    animFrame = 0;
                                }
                            }
                            // While fire is held with weaponType 3, slashCounter cycles 0..7. The
                            // knife sprite shows on values 2..7, so 6 of every 8 ticks.
                            if (knifeHeld == 1) {
                                slashCounter++;
                                if (slashCounter > 7) {
                                    slashCounter = 0;
                                }
                            } else {
                                slashCounter = 0;
                            }
                            if (slashCounter > 1) {
                                knifeSprite.setVisible(true);
                            } else {
                                knifeSprite.setVisible(false);
                            }
                        }
                    }

                    // Drawn here with the real Graphics and screen size, before the layers are
                    // painted at 526.
                    weaponSprite.placeAround(g, this.getWidth(), this.getHeight(), weaponType);

                    playerShadow.setPosition(playerUnit.getX(), playerUnit.getY());
                    enemyShadow.setPosition(enemy.getX(), enemy.getY());
                    // Positions the blank layer so the player sits at the centre of a screen-sized
                    // area.
                    hudLayer.setPosition(playerUnit.getX() - this.getWidth() / 2, playerUnit.getY() - this.getHeight() / 2);
                    // The weapon config depends on both the slot and the team. Slot 1 is the AK-47
                    // for side 1 and the M4A1 for side 2; slot 2 is the Glock for side 1 and the
                    // USP for side 2. Slot 3 leaves the last config in place.
                    if (weaponType == 1) {
                        if (teamSide == 1) {
                            currentWeapon = ak47Config;
                        }
                    }
                    if (weaponType == 2) {
                        if (teamSide == 1) {
                            currentWeapon = glockConfig;
                        }
                    }
                    if (weaponType == 1) {
                        if (teamSide == 2) {
                            currentWeapon = m4a1Config;
                        }
                    }
                    if (weaponType == 2) {
                        if (teamSide == 2) {
                            currentWeapon = uspConfig;
                        }
                    }
                    if (weaponType == 1) {
                        playerUnit.setFrame(rifleFrame);
                        if (teamSide == 1) {
                            weaponSprite.setImage(WeaponImages.ak47Image, WeaponImages.ak47Image.getWidth(), WeaponImages.ak47Image.getHeight());
                        }
                        if (teamSide == 2) {
                            weaponSprite.setImage(WeaponImages.m4a1Image, WeaponImages.m4a1Image.getWidth(), WeaponImages.m4a1Image.getHeight());
                        }
                    }
                    if (weaponType == 2) {
                        playerUnit.setFrame(pistolFrame);
                        if (teamSide == 1) {
                            weaponSprite.setImage(WeaponImages.glockImage, WeaponImages.glockImage.getWidth(), WeaponImages.glockImage.getHeight());
                        } else {
                            weaponSprite.setImage(WeaponImages.uspImage, WeaponImages.uspImage.getWidth(), WeaponImages.uspImage.getHeight());
                        }
                    }
                    if (weaponType == 3) {
                        playerUnit.setFrame(0);
                        weaponSprite.setImage(WeaponImages.knifeImage, WeaponImages.knifeImage.getWidth(), WeaponImages.knifeImage.getHeight());
                    }
                    if (moveDirection != 5) {
                        animFrame = 0;
                    }
                    // advance the walk animation one frame every 4 ticks
                    if (moveDirection != 0) {
                        if (moveDirection != 5) {
                            frameCounter++;
                            if (frameCounter < 4) {
                                walkFrame = 0;
                            }
                            if (frameCounter == 4) {
                                walkFrame = 1;
                            }
                            if (frameCounter == 8) {
                                walkFrame = 2;
                            }
                            if (frameCounter == 12) {
                                walkFrame = 3;
                            }
                            if (frameCounter == 16) {
                                walkFrame = 4;
                            }
                            if (frameCounter == 20) {
                                walkFrame = 5;
                            }
                            if (frameCounter == 24) {
                                walkFrame = 6;
                            }
                            if (frameCounter == 28) {
                                walkFrame = 7;
                            }
                            if (frameCounter == 32) {
                                frameCounter = 0;
                            }
                        }
                    }
                    if (moveDirection == 0) {
                        walkFrame = 0;
                    }
                    int legX = playerUnit.getX();
                    int legY = playerUnit.getY();
                    legsSprite.setFrame(walkFrame);
                    // Turns the legs to face the player: up 0 degrees, left 270, right 90, down
                    // 180, matching the direction codes.
                    switch (playerUnit.getDirection()) {
                        case 2:
                            legsSprite.placeForAngle(0, legX, legY);
                            break;
                        case 4:
                            legsSprite.placeForAngle(270, legX, legY);
                            break;
                        case 6:
                            legsSprite.placeForAngle(90, legX, legY);
                            break;
                        case 8:
                            legsSprite.placeForAngle(180, legX, legY);
                            break;
                    }
                    // Centres the player's middle on the screen. A 30x30 player at (300, 200) on a
                    // 240x320 screen gives a window origin of (300+15-120, 200+15-160) = (195,
                    // 55).
                    layers.setViewWindow(playerUnit.getX() + playerUnit.getWidth() / 2 - this.getWidth() / 2, playerUnit.getY() + playerUnit.getHeight() / 2 - this.getHeight() / 2, this.getWidth(), this.getHeight());

                    // countdown drops once every fps+1 loops, about once a second. At zero it
                    // wraps to roundLength rather than ending the round.
                    if (gameStarted) {
                        tick++;
                        if (tick > FpsCounter.fps()) {
                            tick = 0;
                            countdown--;
                            if (countdown <= 0) {
                                countdown = roundLength;
                            }
                        }
                    }
                }
                // With the knife slot the ammo labels keep their old text, and 618 skips drawing
                // them.
                if (gameStarted) {
                    healthLabel.setText(Integer.toString(playerUnit.getHealth()));
                    timerLabel.setText(Integer.toString(countdown));
                    if (weaponType == 1) {
                        clipLabel.setText(Integer.toString(clipAmmo[0]));
                        reserveLabel.setText(Integer.toString(reserveAmmo[0]));
                    }
                    if (weaponType == 2) {
                        clipLabel.setText(Integer.toString(clipAmmo[1]));
                        reserveLabel.setText(Integer.toString(reserveAmmo[1]));
                    }
                }
            }
            // Clears the whole screen to black each pass, before any layer or text is drawn.
            g.setColor(0, 0, 0);
            g.fillRect(g.getTranslateX(), g.getTranslateY(), this.getWidth(), this.getHeight());

            if (gameStarted) {

                // The view window set earlier maps world coordinates to screen coordinates, so the
                // layers are painted at screen origin (0, 0).
                layers.paint(g, 0, 0);
                weaponSprite.paint(g);
                shootSprite.paint(g);

                // Bullets move as they are walked through, from the last one back, so taking one
                // out shifts none that is still to come. A bullet that hits a wall or the enemy
                // (or both) is taken out of both the list and the LayerManager once, so it is
                // neither drawn nor updated again.
                for (int b = bullets.size() - 1; b >= 0; b--) {
                    for (int c = 0; c <= 0; c++) {
                        currentBullet = (Bullet) bullets.elementAt(b);
                        currentBullet.update();
                        if (currentBullet.collidesWith(mapLayer, false)) {
                            bullets.removeElement(currentBullet);
                            layers.remove(currentBullet);
                        }
                        if (currentBullet.collidesWith(enemy, false)) {
                            bullets.removeElement(currentBullet);
                            layers.remove(currentBullet);
                            enemy.takeDamage(currentWeapon.damage);
                        }
                        if (knifeSprite.collidesWith(enemy, false)) {
                            enemy.takeDamage(currentWeapon.damage);
                        }
                    }
                }

                // place the knife slash next to the player in world coordinates, turned to face
                // its direction; layers draws it on top while it is visible
                int playerX = playerUnit.getX();
                int playerY = playerUnit.getY();
                switch (playerUnit.getDirection()) {
                    case 2:
                        knifeSprite.setTransform(Sprite.TRANS_NONE);
                        knifeSprite.setPosition(playerX, playerY - 10);
                        break;
                    case 4:
                        knifeSprite.setTransform(Sprite.TRANS_ROT270);
                        knifeSprite.setPosition(playerX - 10, playerY);
                        break;
                    case 6:
                        knifeSprite.setTransform(Sprite.TRANS_ROT90);
                        knifeSprite.setPosition(playerX + 10, playerY);
                        break;
                    case 8:
                        knifeSprite.setTransform(Sprite.TRANS_ROT180);
                        knifeSprite.setPosition(playerX, playerY + 10);
                        break;
                }

                g.setColor(255, 255, 255);
            }

            // Debug overlay: memory in use is total minus free heap, in KB, drawn in the top-left
            // corner under the fps text.
            long memUsed = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
            g.drawString("FPS: " + FpsCounter.fpsText() + "|", g.getTranslateX(), g.getTranslateY(), Graphics.TOP | Graphics.LEFT);

            g.drawString("" + memUsed + " kb", g.getTranslateX(), g.getTranslateY() + 20, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + Runtime.getRuntime().totalMemory() / 1024 + " kb", g.getTranslateX(), g.getTranslateY() + 40, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + Runtime.getRuntime().freeMemory() / 1024 + " kb", g.getTranslateX(), g.getTranslateY() + 60, Graphics.TOP | Graphics.LEFT);

            if (gameStarted) {
                g.setColor(255, 255, 0);
                // The score is anchored top-right at the screen's right edge.
                g.drawString("ctWin|tWin : " + ctWinCount + "|" + tWinCount, g.getTranslateX() + this.getWidth(), g.getTranslateY(), Graphics.TOP | Graphics.RIGHT);
            }
            // The pause menu is drawn over everything at fixed screen coordinates. In MIDP
            // setColor ignores the high byte, so 0x80FFFFFF paints plain white.
            if (menuOpen == 1) {
                g.setFont(Font.getFont(Font.FONT_INPUT_TEXT));
                g.setColor(0x80FFFFFF);
                g.fillRect(g.getTranslateX() + 20, g.getTranslateY() + 20, 200, 280);
                g.setColor(0x000000);
                g.drawString("Resume", 40, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("Empty Slot", 40, 100, Graphics.TOP | Graphics.LEFT);
                g.drawString("Exit", 40, 150, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000000);
                // Outlines the selected entry, sized from the current font's text width and line
                // height.
                if (menuCursor == 1) {
                    g.drawRect(40, 50, g.getFont().stringWidth("Resume"), g.getFont().getHeight());
                }
                if (menuCursor == 2) {
                    g.drawRect(40, 100, g.getFont().stringWidth("Empty Slot"), g.getFont().getHeight());
                }
                if (menuCursor == 3) {
                    g.drawRect(40, 150, g.getFont().stringWidth("Exit"), g.getFont().getHeight());
                }
            }
            if (showMessage) {
                g.setColor(0, 255, 0);
                g.drawString(messageText, g.getTranslateX() + this.getWidth() / 2, g.getTranslateY() + this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

            }
            if (gameStarted) {
                // HUD text is placed 16 pixels above the bottom edge; the 31-pixel-high icons end
                // at the bottom edge.
                healthLabel.drawText(g.getTranslateX(), g.getTranslateY() + this.getHeight() - 16);
                timerLabel.drawText(g.getTranslateX() + this.getWidth() / 3, g.getTranslateY() + this.getHeight() - 16);

                if (weaponType < 3) {
                    clipLabel.drawText(g.getTranslateX() + this.getWidth() - 97, g.getTranslateY() + this.getHeight() - 16);
                    reserveLabel.drawText(g.getTranslateX() + this.getWidth() - 59, g.getTranslateY() + this.getHeight() - 16);
                }

                hudIcons[1].setPosition(g.getTranslateX() + this.getWidth() / 3 - 12, g.getTranslateY() + this.getHeight() - 31);
                hudIcons[0].setPosition(g.getTranslateX(), g.getTranslateY() + this.getHeight() - 31);
                hudIcons[2].setPosition(g.getTranslateX() + this.getWidth() - 96, g.getTranslateY() + this.getHeight() - 31);

                if (weaponType < 3) {
                    g.drawImage(effectImage, g.getTranslateX() + this.getWidth() - 35, g.getTranslateY() + this.getHeight() - 16, Graphics.TOP | Graphics.LEFT);
                    hudIcons[2].paint(g);
                }

                hudIcons[0].paint(g);
                hudIcons[1].paint(g);
                // Drawn after the HUD so the buy list sits on top of it.
                drawBuyMenu(g);
                // Pixel-level test, so only opaque knife pixels count; each loop with an overlap
                // deals 35 damage.
                if (knifeSprite.collidesWith(enemy, true)) {
                    enemy.takeDamage(35);
                }
                // the enemy walks toward the player
                if (playerUnit.getX() > enemy.getX()) {
                    enemy.moveRight();
                }

                if (playerUnit.getX() < enemy.getX()) {
                    enemy.moveLeft();
                }

                if (playerUnit.getY() > enemy.getY()) {
                    enemy.moveDown();
                }

                if (playerUnit.getY() < enemy.getY()) {
                    enemy.moveUp();
                }

                // Bounding-box contact lets the enemy hit the player on every loop while they
                // touch.
                if (enemy.collidesWith(playerUnit, false)) {
                    enemy.attackOpponent();
                }

                if (playerUnit.getHealth() <= 0) {
                    enemy.moveLeft();
                    enemy.moveLeft();
                    enemy.moveUp();
                    enemy.moveRight();
                    enemy.moveDown();
                }

                // Applies the move requests made above once per loop.
                enemy.updateMovement();
                // Side 1 plays the terrorist image (see 746), so a dead player on side 1 means a
                // counter-terrorist win. After 200 passes (2000 / 10) the winner's count rises and
                // resetRound starts the next round.
                if (playerUnit.getHealth() <= 0) {

                    playerUnit.setVisible(false);
                    knifeSprite.setVisible(false);
                    playerShadow.setVisible(false);
                    legsSprite.setVisible(false);
                    weaponSprite.setVisible(false);
                    delayCounter -= 10;

                    if (teamSide == 1) {
                        messageText = ctWinText;
                        showMessage = true;
                    } else {
                        messageText = tWinText;
                        showMessage = true;
                    }

                    if (delayCounter <= 0) {
                        if (delayCounter <= 0) {
                            if (teamSide == 1) {
                                ctWinCount++;
                            } else {
                                tWinCount++;
                            }
                            resetRound();
                        }
                    }
                }
                // The mirror case: a dead enemy gives the player's side the win. resetRound
                // restores the enemy's health, so this branch does not repeat once the round has
                // reset.
                if (enemy.getHealth() <= 0) {
                    enemy.setVisible(false);
                    enemyShadow.setVisible(false);
                    delayCounter -= 10;
                    if (teamSide == 1) {
                        messageText = tWinText;
                        showMessage = true;
                    } else {
                        messageText = ctWinText;
                        showMessage = true;
                    }
                    if (delayCounter <= 0) {
                        if (delayCounter <= 0) {
                            if (teamSide == 1) {
                                tWinCount++;
                            } else {
                                ctWinCount++;
                            }
                            resetRound();
                        }
                    }
                }
            }
            if (!gameStarted) {
                // team selection screen
                if (keyStates == GameCanvas.UP_PRESSED) {
                    teamSide = 1;
                }
                if (keyStates == GameCanvas.DOWN_PRESSED) {
                    teamSide = 2;
                }
                // layoutLayers runs only on this transition, so each layer is appended once per
                // initGame.
                if (keyStates == GameCanvas.FIRE_PRESSED) {
                    gameStarted = true;
                    layoutLayers();
                }

                layers.setViewWindow(0, 0, this.getWidth(), this.getHeight());

                Image sideImage = null;
                Image sideGuiImage = null;
                try {
                    // Both images are loaded from the jar again on every pass while this screen
                    // shows.
                    sideImage = Image.createImage("/res/image/side.png");
                    sideGuiImage = Image.createImage("/res/image/sideGUI.png");
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                int sideY = 60;
                g.drawImage(sideImage, 20, 40, Graphics.TOP | Graphics.LEFT);
                // Side 1 gives the player the terrorist image and the enemy the counter-terrorist
                // one; side 2 swaps them. sideY moves the highlight to the chosen row.
                if (teamSide == 1) {
                    sideY = 60;
                    playerUnit.setImage(tImage, 30, 30);
                    enemy.setImage(ctImage, 30, 30);
                }
                if (teamSide == 2) {
                    sideY = 120;
                    playerUnit.setImage(ctImage, 30, 30);
                    enemy.setImage(tImage, 30, 30);
                }
                g.drawImage(sideGuiImage, 37, sideY, Graphics.TOP | Graphics.LEFT);
            }

            this.flushGraphics();

            // nudge the sleep by one millisecond toward the target frame time
            frameTime = System.currentTimeMillis() - timeNow;
            sleepTime = frameInterval;

            if (frameTime > frameInterval) {
                sleepTime -= 1;
            }

            if (frameTime < frameInterval) {
                sleepTime += 1;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * LayerManager paints earlier-appended layers on top. Sprites go in first so they draw above
     * the map, wall and overlay layers, and the buy zone goes last, at the bottom. The buy zone is
     * anchored 80 pixels up and left of the player spawn, so spawning must happen before it is
     * placed. The knife slash is inserted at the top, above everything.
     */
    private static void layoutLayers() {

        layers.append(playerUnit);
        layers.append(enemy);
        enemy.setFrame(2);
        if (teamSide == 1) {
            // Two spawn points: [0],[1] and [2],[3]. The sides swap them.
            // Each entry must parse as an integer.
            playerUnit.placeAt(Integer.parseInt(spawnPoints[2]), Integer.parseInt(spawnPoints[3]));
            enemy.setTarget(Integer.parseInt(spawnPoints[0]), Integer.parseInt(spawnPoints[1]));
        }
        if (teamSide == 2) {
            playerUnit.placeAt(Integer.parseInt(spawnPoints[0]), Integer.parseInt(spawnPoints[1]));
            enemy.setTarget(Integer.parseInt(spawnPoints[2]), Integer.parseInt(spawnPoints[3]));
        }
        layers.append(legsSprite);
        layers.append(playerShadow);
        layers.append(enemyShadow);
        layers.append(mapLayer);
        mapLayer.setPosition(0, 0);
        layers.append(wallLayers[1]);
        layers.append(wallLayers[2]);
        layers.append(wallLayers[0]);
        for (int i = 0; i < 3; i++) {
            wallLayers[i].setPosition(0, 0);
        }
        layers.append(overlayLayer);
        overlayLayer.setPosition(0, 0);
        layers.append(hudLayer);
        // Appended last, so the buy zone sits under every other layer. Its position is taken from
        // the spawn just placed above.
        layers.append(buyZoneSprite);
        buyZoneSprite.setPosition(playerUnit.getX() - 80, playerUnit.getY() - 80);
        // Index 0 is topmost; fireBullet later inserts bullets at index 1, just beneath the knife.
        layers.insert(knifeSprite, 0);
    }

    /**
     * Counts the shot for the active slot before asking the player for a bullet. If fire returns
     * null, the shot is still counted but nothing is added.
     */
    private static void fireBullet() {
        if (weaponType == 1) {
            shotCount[0]++;
        }
        if (weaponType == 2) {
            shotCount[1]++;
        }
        newBullet = playerUnit.fire();
        if (newBullet != null) {
            bullets.addElement(newBullet);
            // Inserting at index 1 draws bullets above every other layer and below the knife.
            layers.insert(newBullet, 1);
        }
    }

    /**
     * running is set to 1 before the thread starts, so run() always enters its loop.
     */
    public final void startGame() {
        // A new thread is made on each call; run reads the shared statics, so initGame must
        // already have run.
        gameThread = new Thread(this);
        running = 1;
        gameThread.start();
    }

    /**
     * Runs on the UI thread, between passes of run, and only changes shared statics that the loop
     * picks up on its next pass.
     */
    protected final void keyPressed(int keyCode) {
        if (buyMenuOpen) {
            // Key 0 closes the buy list. The same key then falls through the checks below without
            // matching any of them.
            if (keyCode == Canvas.KEY_NUM0) {
                buyMenuOpen = false;
            }
        }
        // buying and weapon switching only early in the round and inside the buy zone
        if (!buyMenuOpen) {
            // roundLength - countdown is the number of countdown steps since the round began, so
            // buying and switching work during steps 0 to 15. With roundLength 3600 and countdown
            // 3590, 10 steps have passed and keys are accepted.
            if (roundLength - countdown <= 15) {
                if (playerUnit.collidesWith(buyZoneSprite, false)) {
                    if (keyCode == Canvas.KEY_STAR) {
                        buyMenuOpen = true;
                    }
                    if (keyCode == Canvas.KEY_NUM1) {
                        // Key 1 cycles the slot backward (1, 3, 2, 1) and key 3 cycles it forward
                        // (1, 2, 3, 1), so weaponType stays within 1 to 3.
                        weaponType--;
                        if (weaponType <= 0) {
                            weaponType = 3;
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM3) {
                        weaponType++;
                        if (weaponType > 3) {
                            weaponType = 1;
                        }
                    }
                }
            }
        }

        // right soft key
        if (keyCode == -7) {
            // The same key then reaches the switch below but matches none of its cases, so opening
            // the menu leaves the cursor where it was.
            menuOpen = 1;
        }
        if (menuOpen > 0) {
            switch (keyCode) {
                case Canvas.KEY_NUM2:
                    // The cursor moves with keys 2 and 8 and is clamped to 1..3 rather than
                    // wrapping.
                    menuCursor--;
                    if (menuCursor <= 0) {
                        menuCursor = 1;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    menuCursor++;
                    if (menuCursor > 3) {
                        menuCursor = 3;
                    }
                    break;
                case Canvas.KEY_NUM5:
                    switch (menuCursor) {
                        case 1:
                            menuOpen = 0;
                            break;
                        case 2:
                            break;
                        case 3:
                            // Clearing running lets the loop finish its current pass and return;
                            // the thread reference is dropped before the menu is shown.
                            running = 0;
                            gameThread = null;
                            Main.midlet.initMenu();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Round-trips the PNG through an ARGB pixel array and createRGBImage with processAlpha true,
     * so the slash image keeps the file's per-pixel alpha.
     */
    private static Image loadKnifeSlashImage() {
        Image im = null;
        try {
            im = Image.createImage("/res/image/knifeslash.png");
        } catch (IOException ex) {
            ex.printStackTrace();
            System.err.println("(^_^)____Ups*...");
        }
        int[] rgb = new int[im.getWidth() * im.getHeight()];
        im.getRGB(rgb, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
        im = Image.createRGBImage(rgb, im.getWidth(), im.getHeight(), true);
        return im;
    }

    /**
     * One shared reloadCounter serves both slots. Once it reaches reloadTicks ticks, the active
     * slot's shot count is cleared and clipSize is added to reloadedAmmo. This lowers reserveAmmo,
     * which ends refills once it reaches zero.
     */
    private static void updateReload() {
        // Called once for each slot that is empty with reserve left, so with both slots empty the
        // counter climbs two per loop. With reloadTicks 30 and a clipSize of 30, a full refill
        // raises reloadedAmmo from 0 to 30 and drops a 90 reserve to 60.
        reloadCounter++;
        if (weaponType == 1) {
            if (reloadCounter >= reloadTicks) {
                shotCount[0] = 0;
                reloadCounter = 0;
                reloadedAmmo[0] += currentWeapon.clipSize;
            }
        }
        if (weaponType == 2) {
            if (reloadCounter >= reloadTicks) {
                shotCount[1] = 0;
                reloadCounter = 0;
                reloadedAmmo[1] += currentWeapon.clipSize;
            }
        }
    }

    /**
     * Lists the seven item strings in white, 10 pixels apart from y 20. It draws only; key
     * handling for the list lives in keyPressed.
     */
    private static void drawBuyMenu(Graphics g) {
        if (buyMenuOpen) {
            g.setFont(Font.getFont(Font.FONT_INPUT_TEXT));
            g.setColor(0xFFFFFF);
            for (int i = 0; i < menuItems.length; i++) {
                g.drawString(menuItems[i], g.getTranslateX() + 10, g.getTranslateY() + 20 + i * 10, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
