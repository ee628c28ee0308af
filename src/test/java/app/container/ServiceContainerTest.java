package app.container;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import org.junit.Test;

import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.biography.tree.ContentTreeLoader;

@RunWith(RobolectricTestRunner.class)
public class ServiceContainerTest {

	@Test
	public void eachServiceIsCreatedOnceAndReleaseDisposesIt() throws Exception {
		Component component = OnelittleAngelApplication.instance.getComponent();
		ContentTreeLoader tree = (ContentTreeLoader) component.getContentTree();
		assertSame(tree, component.getContentTree());
		assertSame(component.getImageLoader(), component.getImageLoader());

		component.release();

		Field items = ContentTreeLoader.class.getDeclaredField("tree");
		items.setAccessible(true);
		assertNull(items.get(tree));
		assertNotSame(tree, component.getContentTree());
	}
}
