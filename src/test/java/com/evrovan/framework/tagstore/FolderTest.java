package com.evrovan.framework.tagstore;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sys.SystemHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Folders through the app's TagRepository, as the folder screen adds, renames and deletes them. */
public class FolderTest extends AppTestCase {

    @Test
    public void foldersAreAddedRenamedAndDeletedWithTheirRecords() throws Exception {
        final TagStore tags = SystemHolder.getInstance().getComponent(TagRepository.class).getTag();
        final CacheDao records = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        final List<String> heard = new ArrayList<>();
        tags.addListener((id, newId, name) -> heard.add(id + " " + newId + " " + name));

        final long id = offMain(() -> {
            assertTrue(tags.addTag("work"));
            assertFalse(tags.addTag("work"));
            Thread.sleep(2); // a folder's id is its creation time
            assertTrue(tags.addTag("home"));
            long work = tags.listTags().get(0).id;
            DictationItem item = new DictationItem();
            item.setId(500);
            item.setSize(work);
            records.insertItem(item);

            assertTrue(tags.insertSynced(work, "job"));
            return work;
        });
        tags.broadcastTagRemoved(id, "job");
        idleMain();
        assertEquals(List.of(id + " " + id + " job"), heard);

        offMain(() -> {
            assertEquals(List.of("job", "home"), paths(tags.listTags()));
            assertEquals(1, records.getCount(id));

            assertTrue(tags.deleteById(id));
            records.removeEntry(id);
            assertEquals(List.of("home"), paths(tags.listTags()));
            assertEquals(1, tags.countTags());
            assertEquals(0, records.getCount(id));
            assertNull(records.findItem(500));
            return null;
        });
    }

    private static List<String> paths(List<TagRecord> records) {
        List<String> paths = new ArrayList<>();
        for (TagRecord record : records) {
            paths.add(record.path);
        }
        return paths;
    }
}
