/*
 * Creates JBox2D bodies from pixel rectangles and circles, dividing by Constant.RATE to get metres
 * and storing a tag as each body's user data. switchBody handles a tap on a bubble: it toggles the
 * tag's zoom and resets the fixture radius from the tag, so the physics shape matches the drawn
 * size.
 */
package com.obvanor.sns.ui.box2d;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class WorldBodyFactory {

    /**
     * x and y are the top-left corner in pixels, and the body sits at the box centre. A 1600 by 1
     * wall at x -800 gets half-extents of about 26.7 m by 0.017 m.
     */
    public static Body createPolygon(World world, float x, float y, float w, float h, float angle) {
        PolygonShape poly = new PolygonShape();
        poly.setAsBox(w / 2 / Constant.RATE, h / 2 / Constant.RATE);
        FixtureDef fd = new FixtureDef();
        fd.shape = poly;
        fd.density = 0.1f;// m =d . v
        fd.friction = 0;
        fd.restitution = 0.1f;
        BodyDef bd = new BodyDef();
        bd.position.set((w / 2 + x) / Constant.RATE, (h / 2 + y)
                / Constant.RATE);
        bd.angle = (float) (angle * Math.PI / 180);
        Body body = world.createBody(bd);
        if (body != null) {
            body.m_userData = new RectTag(x, y, w, h);
            body.createFixture(fd);
        }
        return body;
    }

    /**
     * x and y are the tag's top-left corner, so the centre is (x + r, y + r) in metres: x 100 and
     * r 40 give 140 / 30, about 4.67 m. The body starts moving left at 10, and the very high
     * angular damping keeps it from spinning.
     */
    public static Body createCircle(World world, float x, float y, float r, float angle,CircleTag tag) {
        CircleShape poly = new CircleShape();
        poly.m_radius = r / Constant.RATE;
        FixtureDef fd = new FixtureDef();
        fd.shape = poly;
        fd.density = 1.0f;// m =d . v
        fd.friction = 0.8f;//摩擦力
        fd.restitution = 0.0f;
        BodyDef bd = new BodyDef();
        bd.position.set((x + r) / Constant.RATE, (y + r) / Constant.RATE);
        bd.angle = (float) (angle * Math.PI / 180);
        bd.type = BodyType.DYNAMIC;
        bd.linearDamping = 1.2f;//线性阻尼系数(越大水里环境的速度越慢)
        bd.angularDamping = 2500;
        
        Body body = world.createBody(bd);
        if (body != null) {
        	body.m_userData = tag;
			body.setLinearVelocity(new Vec2(-10f, 0));
			body.createFixture(fd);
        }
        return body;
    }
    
    /**
     * A tap on an already zoomed bubble shrinks it back and fires its listener. A tap on any other
     * bubble first shrinks every zoomed live bubble and then zooms this one, so at most one live
     * bubble stays zoomed. A 40 px radius zooms to 60 px, a fixture radius of 2 m.
     */
    public static void switchBody(Body body,World world) {
    	if (body.m_userData instanceof CircleTag) {
    		CircleTag item = ((CircleTag)body.m_userData);
    		//如果当前气泡已放大，重置大小并回调点击事件
    		if (item.isZoom()) {
    			((CircleTag)body.m_userData).setZoom(false);
				body.getFixtureList().getShape().m_radius =
						((CircleTag)body.m_userData).getR() / Constant.RATE;
				//回调泡泡的点击事件
				if (((CircleTag)body.m_userData).getListener() != null) {
					((CircleTag)body.m_userData).getListener().onItemClick((CircleTag)body.m_userData,body);
				}
    		} else {
    			//查看是否有选过的item,有则取消放大效果
    			Body temp = world.getBodyList();
    			for (int i = 0;i < world.getBodyCount();i++) {
    				if (temp.m_userData instanceof CircleTag &&
    						!((CircleTag)temp.m_userData).isDeleted() && 
    						((CircleTag)temp.m_userData).isZoom()) {
    					((CircleTag)temp.m_userData).setZoom(false);
	    				temp.getFixtureList().getShape().m_radius =
	    						((CircleTag)temp.m_userData).getR() / Constant.RATE;
    				}
    				temp = temp.m_next;
    			}
    			((CircleTag)body.m_userData).setZoom(true);
	    		body.getFixtureList().getShape().m_radius =
						((CircleTag)body.m_userData).getR() / Constant.RATE;
    		}
		}
    }

}
