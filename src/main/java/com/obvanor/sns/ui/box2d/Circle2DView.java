/*
 * Runs a zero-gravity JBox2D world of circular bubbles and draws it as an Android view. The
 * constructor builds the world, its four walls and two threads. One thread steps the physics about
 * every 20 ms, copies body positions into each CircleTag and requests a redraw; the other pushes
 * every live bubble toward the screen centre every 10 ms. Every read or change of the world is
 * synchronized on the world object, because these threads, the UI thread and outside callers all
 * touch it. The hosting Context must implement CircleCallback, since it is cast to it without a
 * check.
 */
package com.obvanor.sns.ui.box2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.CommuConst;

import java.util.ArrayList;
import java.util.Random;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.World;

public class Circle2DView extends View implements Runnable {
	private Paint paint;
	private Thread thread;
	/**
	 * Guards the one-time wall creation in init; initWorld sets it during construction, so the
	 * check in addItem finds it already true.
	 */
	private boolean created = false;
	/**
	 * Created in initWorld; also the lock object for every access to the bodies.
	 */
	public World world;
	private PullThread pullThread;
	/**
	 * Touch-down point in view pixels; ACTION_MOVE measures drag distance from it and ACTION_UP
	 * hit-tests it again.
	 */
	private float cutX, cutY;
	private float pad = 1f;
	private boolean drag;
	private boolean out = false;
	public Context context;
	/**
	 * Loop condition for both the simulation thread and PullThread; volatile so that destroy()
	 * called on another thread is seen and both loops end.
	 */
	private volatile boolean flag = true;
	private Random random = new Random();
	/**
	 * Bubble under the finger at ACTION_DOWN, or null if the touch missed every bubble.
	 */
	private Body curItem;
	/**
	 * True while a gesture that started on a bubble is in progress; cleared on ACTION_UP or on a
	 * missed touch-down.
	 */
	public boolean isTouch = false;

	/**
	 * Implemented by the hosting Context; updateEmotion receives the tag of each bubble as it is
	 * removed.
	 */
	public interface CircleCallback {
		void updateEmotion(CircleTag e);

		void refresh(View view);
	}

	public Circle2DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xff000000);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setFilterBitmap(false);
		initWorld();
	}

	/**
	 * 添加节点
	 * @param bmp	节点图片
	 * @param r 	半径
	 * @param obj	节点数据
	 * @param direct	方向
	 */
	public CircleTag addItem(Bitmap bmp,ArrayList<Bitmap> anims, float r,
			Object obj, int direct,CircleItemListener listener) {
		if (!created) {
			created = true;
			this.init(CommuConst.screenWidth, CommuConst.screenHeight);
		}
		synchronized (world) {
			Body body;
			CircleTag temp;
			// Direction 1 spawns the bubble past the right edge, 3r plus up to 30 px beyond the
			// view width and near mid-height: for r = 40 on a 1080-wide view, x lands between 1200
			// and 1230. Any other value places it at the screen centre.
			if (direct == 1) {
				CircleTag tag = new CircleTag(
						(float) (getWidth() + r * 3 + Math.random() * 30),
						(float) (getHeight() / 2 - r * 2 + Math.random() * 30),
						r, bmp);
				tag.setObj(obj);
				tag.setAnimFrames(anims);
				tag.setListener(listener);
				body = WorldBodyFactory.createCircle(world, tag.getX(),
						tag.getY(), r, 0, tag);
				// Overrides the -10 set by createCircle, so bubbles entering from the right travel
				// faster.
				body.setLinearVelocity(new Vec2(-40f, 0));
				temp = tag;
			} else {
				CircleTag tag = new CircleTag(CommuConst.screenWidth / 2,
						CommuConst.screenHeight / 2, r, bmp);
				tag.setObj(obj);
				tag.setAnimFrames(anims);
				tag.setListener(listener);
				body = WorldBodyFactory.createCircle(world, tag.getX(),
						tag.getY(), r, 0, tag);
				temp = tag;
			}

			return temp;
		}
	}

	/**
	 * Removes the leftmost eligible bubble. It scans live tags that carry data, treats type
	 * "111111" items whose user isMe and type "888888" items as not removable, and keeps the one
	 * with the smallest pixel x. The data object must be a HomeBaseElement or the cast throws.
	 * Returns null when nothing qualifies.
	 */
	public CircleTag delete() {
		synchronized (world) {
			Body years = null;
			Body body = world.getBodyList();
			// Starting at 100000 px lets any ordinary position win the first comparison; a body at
			// 3 m (90 px) replaces it, and after that only smaller x values do.
			float maxX = 100000f;
			for (int i = 0; i < world.getBodyCount(); i++) {
				boolean canDel = false;
				if (body.m_userData instanceof CircleTag
						&& !((CircleTag) body.m_userData).isDeleted()
						&& ((CircleTag) body.m_userData).getObj() != null) {
					if (((HomeBaseElement)((CircleTag)body.m_userData).getObj()).getHomeType().equals("111111")) {
						UserElement me = ((NewUserElement)(HomeBaseElement)((CircleTag)body.m_userData).getObj()).getHomeDataMap();
						if (me.isMe()) {
							canDel = true;
						}
					} else if (((HomeBaseElement)((CircleTag)body.m_userData).getObj()).getHomeType().equals("888888")) {
						canDel = true;
					} else {
						canDel = false;
					}
					//排除系统消息
					if (!canDel && maxX > body.getPosition().x * Constant.RATE) {
						maxX = body.getPosition().x * Constant.RATE;
						years = body;
					}
				}
				body = body.m_next;
			}
			CircleTag tag = null;
			// Removal steps: notify the callback, push the body left at 70, drop its fixture so it
			// no longer collides, mark it deleted and start Clear. logic() destroys the body once
			// isOutScreen is true.
			if (years != null) {
				((CircleCallback) context)
						.updateEmotion(((CircleTag) years.m_userData));
				years.setLinearVelocity(new Vec2(-70f, 0));
				tag = ((CircleTag) years.m_userData);
				Fixture f = years.getFixtureList();
				if (f != null) {
					years.destroyFixture(f);
				}
				tag.setDeleted(true);
				new Clear(years).start();
			}

			return tag;
		}
	}
	
	/**
	 * 删除新的泡泡
	 * @param newUser
	 */
	public CircleTag delete(NewUserElement newUser,int type) {
		synchronized (world) {
			Body years = null;
			Body body = world.getBodyList();
			for (int i = 0; i < world.getBodyCount(); i++) {
				if (body.m_userData instanceof CircleTag && ((CircleTag) body.m_userData).getObj() != null) {
					if (type == 1 && ((HomeBaseElement)((CircleTag)body.m_userData).getObj()).getHomeType().equals("111111")) {
						//修改匹配到的泡泡
						NewUserElement ele = ((NewUserElement)(HomeBaseElement)((CircleTag)body.m_userData).getObj());
						if (ele.getHomeDataMap().getUserId().equals(newUser.getHomeDataMap().getUserId())) {
							years = body;
							break;
						}
					} else if (type == 2 && ((HomeBaseElement)((CircleTag)body.m_userData).getObj()).getHomeType().equals("777777")) {
						years = body;
						break;
					}
				}
				body = body.m_next;
			}
			CircleTag tag = null;
			if (years != null) {
				((CircleCallback) context)
						.updateEmotion(((CircleTag) years.m_userData));
				years.setLinearVelocity(new Vec2(-70f, 0));
				tag = ((CircleTag) years.m_userData);
				Fixture f = years.getFixtureList();
				if (f != null) {
					years.destroyFixture(f);
				}
				tag.setDeleted(true);
				new Clear(years).start();
			}

			return tag;
		}
	}

	/**
	 * Collects every "111111" bubble whose user's phiz id equals idphiz. Bubbles with a null phiz
	 * id are skipped, deleted bubbles are not excluded, and the list is empty when nothing
	 * matches.
	 */
	public ArrayList<Body> find(String idphiz) {
		synchronized (world) {
			ArrayList<Body> arr = new ArrayList<Body>();
			Body body = world.getBodyList();
			for (int i = 0; i < world.getBodyCount(); i++) {
				if (body.m_userData instanceof CircleTag
						&& ((CircleTag) body.m_userData).getObj() != null) {
					if (((HomeBaseElement)((CircleTag)body.m_userData).getObj()).getHomeType().equals("111111")) {
						UserElement user = ((NewUserElement)(HomeBaseElement)((CircleTag)body.m_userData).getObj()).getHomeDataMap();
						if (user.getUserPhizId() != null && user.getUserPhizId().equals(idphiz)) {
							arr.add(body);
						}
					}
				}
				body = body.m_next;
			}
			return arr;
		}

	}

	/**
	 * Unlike the searching deletes, this destroys the body in the world at once instead of letting
	 * it drift off screen; Clear still recycles its frames later.
	 */
	public void delete(Body body) {
		synchronized (world) {
			((CircleCallback) context).updateEmotion((CircleTag) body.m_userData);
			Fixture f = body.getFixtureList();
			if (f != null) {
				body.destroyFixture(f);
			}
			new Clear(body).start();
			world.destroyBody(body);
		}
	}

	/**
	 * Sends every bubble left at 140, twice the single-delete speed, marking each deleted and
	 * dropping its fixture; logic() destroys them as they leave the screen. The body count and
	 * each next pointer are read before that body is touched.
	 */
	public void clear() {
		synchronized (world) {
			Body body = world.getBodyList();
			int nums = world.getBodyCount();
			for (int i = 0; i < nums; i++) {
				Body temp = body.m_next;
				if (body.m_userData instanceof CircleTag) {
					((CircleCallback) context)
							.updateEmotion((CircleTag) body.m_userData);
					body.setLinearVelocity(new Vec2(-140f, 0));
					((CircleTag) body.m_userData).setDeleted(true);
					new Clear(body).start();
					Fixture f = body.getFixtureList();
					if (f != null) {
						body.destroyFixture(f);
					}
				}
				body = temp;
			}
			new Thread() {
				public void run() {
					super.run();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Called once from the constructor: creates the world, builds the walls, then starts the
	 * simulation thread and PullThread, which both run until destroy().
	 */
	private void initWorld() {
		world = new World(new Vec2(0, 0), true);
		if (!created) {
			created = true;
			this.init(CommuConst.screenWidth, CommuConst.screenHeight);
		}
		thread = new Thread(this);
		thread.start();
		if (null == pullThread) {
			pullThread = new PullThread();
		}
		pullThread.start();

	}

	/**
	 * Builds four static 1 px walls in pixel coordinates: top at height/8 - 1, bottom at
	 * 7*height/8, and sides 800 px beyond each screen edge, so bubbles can wait off screen left or
	 * right while staying between top and bottom. For height 1600 the top wall is at y 199 and the
	 * bottom at 1400.
	 */
	private void init(int width, int height) {
		WorldBodyFactory.createPolygon(world, -800, height / 8 - 1, width + 1600, 1, 0);
		WorldBodyFactory.createPolygon(world, -800, height / 8 * 7, width + 1600, 1, 0);
		WorldBodyFactory.createPolygon(world, -801, height / 8, 1, height
				/ 4 * 3, 0);
		WorldBodyFactory.createPolygon(world, width + 800, height / 8, 1,
				height / 4 * 3, 0);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (world) {
			Body body = world.getBodyList();
			for (int i = 0; i < world.getBodyCount(); i++) {
				if (body != null) {
					if (body.m_userData instanceof RectTag) {
					}
					if (body.m_userData instanceof CircleTag) {
						CircleTag bb = ((CircleTag) body.m_userData);
						if (!bb.isRecycle) {
							bb.drawCircle(canvas, paint);
						}
					}
				}
				if (body.m_next != null) {
					body = body.m_next;
				}
			}
		}
	}

	/**
	 * One tick: steps 1/60 s with 20 velocity and 8 position iterations (20 * 2 / 5), then
	 * converts each body's centre from metres to its tag's top-left pixel corner. For r = 40
	 * centred at 5 m, x becomes 5 * 30 - 40 = 110 px.
	 */
	private void logic() {
		synchronized (world) {
			world.step(Constant.stepTime, Constant.iteraTions,
					Constant.iteraTions * 2 / 5);
			Body body = world.getBodyList();
			for (int i = 0; i < world.getBodyCount(); i++) {
				if (body.m_userData instanceof RectTag) {
					RectTag tag = ((RectTag) body.m_userData);
					tag.setX(body.getPosition().x * Constant.RATE - tag.getW()
							/ 2);
					tag.setY(body.getPosition().y * Constant.RATE - tag.getH()
							/ 2);
					// Box2D angles are radians; the tag stores degrees.
					tag.setAngle((float) (body.getAngle() * 180.0f / Math.PI));
				} else if (body.m_userData instanceof CircleTag) {
					CircleTag tile = ((CircleTag) body.m_userData);
					// A deleted bubble that is fully past the left edge (x + r < 0) is removed
					// from the world.
					if (tile.isDeleted() && tile.isOutScreen()) {
						world.destroyBody(body);
					}
					tile.setX(body.getPosition().x * Constant.RATE - tile.getR());
					tile.setY(body.getPosition().y * Constant.RATE - tile.getR());
				}
				body = body.m_next;
			}
		}
	}

	@Override
	public void run() {
		// Each pass steps the world, waits 20 ms and posts a redraw, so frames arrive roughly
		// every 20 ms plus the step time.
		while (flag) {
			logic();
			try {
				Thread.sleep(20);
				this.postInvalidate();
			} catch (Exception e) {
			}
		}
	}

	public void destroy() {
		flag = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		isTouch = true;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			cutX = e.getX();
			cutY = e.getY();

			
			curItem = click(cutX,cutY);
			if (curItem == null) {
				isTouch = false;
				return false;
			}
			
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float sx = e.getX() - cutX;
			float sy = e.getY() - cutY;
			if (Math.abs(sx) > 30 || Math.abs(sy) > 30) {
				drag = true;
				move(sx, sy);
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (curItem != null) {
				if (!drag) {
					Body body = click(cutX,cutY);
					if (body != curItem) {
						
					} else {
						if (body.m_userData != null &&
						!((CircleTag)body.m_userData).isDeleted()) {
							//切换选中项
							synchronized (world) {
								WorldBodyFactory.switchBody(curItem, world);
							}
						}
						
					}
				}
			}
			drag = false;
			isTouch =false;
		}

		return true;
	}

	/**
	 * Sets each live bubble's velocity to twice the drag offset in metres; bubbles drawing an even
	 * nextInt(10), about half, get 80% of it, so they do not move in lockstep. Offsets count from
	 * the down point, so a 60 px drag gives 4 or 3.2.
	 */
	private void move(float sx, float sy) {
		synchronized (world) {
			Body body = world.getBodyList();
			for (int i = 0; i < world.getBodyCount(); i++) {
				if (body.m_userData instanceof CircleTag
						&& !((CircleTag) body.m_userData).isDeleted()) {
					if (random.nextInt(10) % 2 == 0) {
						body.setLinearVelocity(new Vec2(sx * 2 / Constant.RATE, sy
								* 2 / Constant.RATE));
					} else {
						body.setLinearVelocity(new Vec2(sx * 2 * 0.8f
								/ Constant.RATE, sy * 2 * 0.8f / Constant.RATE));
					}
				}
				body = body.m_next;
			}
		}
	}

	/**
	 * Applies to each live bubble a force toward the screen centre, proportional to pixel
	 * distance: (centre - x) / 30 * 20, measured from the tag's top-left corner. On a 1080-wide
	 * screen a bubble at x 240 gets a horizontal force of 200.
	 */
	private void pull(float sx, float sy) {
		synchronized (world) {
			Body body = world.getBodyList();
			for (int i = 0; i < world.getBodyCount(); i++) {
				if (body != null) {
					if (body.m_userData != null
							&& body.m_userData instanceof CircleTag
							&& !((CircleTag) body.m_userData).isDeleted()) {
						Vec2 v = new Vec2(
								(CommuConst.screenWidth / 2 - ((CircleTag) body.m_userData)
										.getX()) / 30f * 20f, (CommuConst.screenHeight / 2 - ((CircleTag) body.m_userData)
										.getY()) / 30f * 20f);
						body.applyForce(v, body.getWorldCenter());
					}
				}

				if (body.m_next != null) {
					body = body.m_next;
				}
			}
		}
	}
	
	class PullThread extends Thread {
		public boolean isAlive = true;

		@Override
		public void run() {
			// Ends when destroy() clears flag or when the thread is interrupted.
			while (flag) {
				try {
					sleep(10);
					pull(0, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Returns the first body in world order whose tag's 2r bounding square contains the point, or
	 * null; the corners outside the circle count as hits too.
	 */
	private Body click(float sx, float sy) {
		synchronized (world) {
			Body body = world.getBodyList();
			for (int i = 0; i < world.getBodyCount(); i++) {
				if (body.m_userData instanceof CircleTag) {
					CircleTag circle = ((CircleTag) body.m_userData);
					if (circle.onTouchIn(sx, sy)) {
						return body;
					}
				}
				body = body.m_next;
			}
			return null;
		}
	}

	/**
	 * Recycles a removed bubble in two stages: after 1 s it sets isRecycle so onDraw stops drawing
	 * it, and after another second it recycles the animation frames and clears the body's user
	 * data. The gap keeps onDraw from drawing a frame after it has been recycled.
	 */
	class Clear extends Thread {
		Body body;

		public Clear(Body body) {
			this.body = body;
		}

		public void run() {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (body.m_userData instanceof CircleTag) {
				CircleTag ball = ((CircleTag) body.m_userData);
				ball.isRecycle = true;
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ball.frames != null) {
					for (Bitmap frame : ball.frames) {
						if (frame != null && !frame.isRecycled()) {
							frame.recycle();
						}
					}
				}
				System.gc();
				body.m_userData = null;
			}
		}
	}
}
