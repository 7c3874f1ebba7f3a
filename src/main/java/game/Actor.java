package game;

import Smusou.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * One actor of the script: an enemy (types 1 to 13), a prop (16 to 23) or the goal (-1).
 */
final class Actor {
    final int type;
    // an enemy's health, or the blows a prop takes
    int health;
    // 1 facing right, -1 left
    private int facing;
    final Sprite sprite;

    Actor(int type, int x, int y, int health, int side) {
        this.type = type;
        this.health = health;
        facing = side == 1 ? 1 : -1;
        if (type == -1) {
            sprite = new Sprite(16, 60, 0xF0E040);
        } else {
            sprite = new Sprite(24, 30, isEnemy() ? 0x900000 | type * 0x0C08 : 0x8A6A3A);
        }
        sprite.setPosition(x, y);
    }

    final boolean isEnemy() {
        return type >= 1 && type <= 13;
    }

    /**
     * An enemy walks at the hero; on contact it hurts the hero and steps back.
     */
    final void update(Hero hero) {
        if (!isEnemy()) {
            return;
        }
        int dx = hero.sprite.getX() - sprite.getX();
        int dy = hero.sprite.getY() - sprite.getY();
        facing = dx < 0 ? -1 : 1;
        if (Math.abs(dx) < 24 && Math.abs(dy) < 12) {
            hero.hurt(2 + type / 2);
            sprite.setPosition(sprite.getX() - 30 * facing, sprite.getY());
        } else {
            sprite.setPosition(sprite.getX() + (Math.abs(dx) < 24 ? 0 : 2 * facing),
                    sprite.getY() + (dy > 0 ? 1 : (dy < 0 ? -1 : 0)));
        }
    }

    // an enemy's eye shows where it faces
    final void paint(Graphics g, int cameraX) {
        sprite.paint(g, cameraX);
        if (isEnemy()) {
            g.setColor(0xFFFFFF);
            g.fillRect(sprite.getX() - cameraX + (facing > 0 ? 138 : 122), sprite.getY() + 6, 4, 4);
        }
    }
}
