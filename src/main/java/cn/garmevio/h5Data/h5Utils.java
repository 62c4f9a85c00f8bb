/*
 * Assigns an animation type id to each image element of a page. It also holds helpers that copy
 * page beans, point a project at hosted resources, load draft caches, and write files and bitmaps.
 * The id path starts in assignElementIds. That method flags aligned B and E elements and gathers
 * elements into the shared ElementModel.elements list to sort them and give each a
 * cumulativeProbability. It then builds three filtered id pools with generateSelections and calls
 * pickSelectedId once per element. The pools, selected lists and cached lists are public static
 * fields, so generateSelections must run before any pickSelectedId. Conflicting ids in 1 to 4 and
 * 16 to 19 are thinned out when the pools are built, and partner ids are added back when an
 * element's choice is made.
 */
package cn.garmevio.h5Data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.H5Constant;
import cn.garmevio.suits.SpecialFrameAnimation;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The fields below are static, so the pools, choices and caches from one page build stay in place
 * until later calls replace them.
 */
public class h5Utils {
    /**
     * One candidate pool per tier. generateSelections fills firstIdPool from its first argument,
     * secondIdPool from draws against the second, and thirdIdPool from draws against the third;
     * prepareSelections draws one id from each. After a completed generateSelections, a pool is
     * empty only when the first argument list was empty, and a draw from it then throws.
     */
    public static ArrayList<Integer> firstIdPool = new ArrayList<Integer>();
    public static ArrayList<Integer> secondIdPool = new ArrayList<Integer>();
    public static ArrayList<Integer> thirdIdPool = new ArrayList<Integer>();

    /**
     * Sort modes for assignCumulativeProbabilities: 0 orders elements by area, largest first, and
     * 1 orders them by top edge, smallest first. sortMode holds the last mode chosen by
     * assignElementModels and stays -1 until that runs.
     */
    public static int SORT_BY_SIZE = 0;
    public static int SORT_BY_INDEX = 1;
    public static int sortMode = -1;

    /**
     * The ids one element may take, rebuilt by every prepareSelections call; pickSelectedId
     * returns a random member of one of them. Each list is one drawn pool id plus any partner ids
     * added for it.
     */
    public static ArrayList<Integer> selectedFirst = new ArrayList<>();
    public static ArrayList<Integer> selectedSecond = new ArrayList<>();
    public static ArrayList<Integer> selectedThird = new ArrayList<>();
    /**
     * Per-tier choice shared by aligned elements. generateSelections empties these lists, and the
     * first aligned pick after that fills each one from a pool draw. Later aligned picks copy the
     * same set, so all aligned elements of one page choose from identical ids.
     */
    public static ArrayList<Integer> cachedFirst = new ArrayList<>();
    public static ArrayList<Integer> cachedSecond = new ArrayList<>();
    public static ArrayList<Integer> cachedThird = new ArrayList<>();

    /**
     * Rebuilds the three pools and empties the aligned caches. The first pool is ids1 with
     * conflicts filtered. The second and third pools get one or two random draws from ids2 and
     * ids3, or an id shared with the earlier stage, depending on how many ids the previous stage
     * kept. An empty ids2 or ids3 makes nextInt(0) throw in any branch that draws from it.
     */
    public static void generateSelections(ArrayList<Integer> ids1, ArrayList<Integer> ids2, ArrayList<Integer> ids3) {
        //调整Id池，避免互斥的Id都能被选择到
        cachedFirst.clear();
        cachedSecond.clear();
        cachedThird.clear();
        firstIdPool.clear();
        secondIdPool.clear();
        thirdIdPool.clear();
        // firstAdded keeps every raw ids1 entry in order, duplicates included. firstDeleted ends
        // up as the filter of all of ids1, and its size picks the branch below.
        ArrayList<Integer> firstDeleted = new ArrayList<>();
        ArrayList<Integer> firstAdded = new ArrayList<>();
        for (int i = 0; i < ids1.size(); i++) {
            firstAdded.add(ids1.get(i));
            firstIdPool.add(ids1.get(i));
            firstDeleted = filterConflictingIds(firstAdded);//去掉互斥的id
            // The pool is filtered after each addition rather than once at the end, so it can
            // differ from firstDeleted. Example: ids1 = [2, 3, 4, 1] gives {2, 3, 4}, which drops
            // 3 to leave {2, 4}; adding 1 then drops 2, leaving {1, 4}. Filtering the whole list
            // at once sees all of 1 to 4 and leaves {1}, so firstDeleted has size 1 while the pool
            // holds two ids.
            firstIdPool = filterConflictingIds(firstIdPool);
        }
        // secondAdded starts as a copy of the raw ids1 list, so the second-stage filter checks the
        // new draws against the first-stage ids too.
        ArrayList<Integer> secondAdded = new ArrayList<>();
        secondAdded.clear();
        for (int i = 0; i < firstAdded.size(); i++) {
            secondAdded.add(firstAdded.get(i));
        }
        // Branches on how many distinct, non-conflicting ids survived from ids1. A count of 0
        // (empty ids1) runs no branch and leaves secondIdPool empty.
        if (firstDeleted.size() == 1) {//情况1：去掉互斥后只剩1个id
            Random randomIndex = new Random();
            // Two independent draws from ids2. They may hit the same id, and the filters below
            // collapse a repeat to one entry.
            int secondIndex = randomIndex.nextInt(ids2.size());
            int random2 = ids2.get(secondIndex);
            secondAdded.add(random2);
            secondIdPool.add(random2);

            new Random();
            secondIndex = randomIndex.nextInt(ids2.size());
            random2 = ids2.get(secondIndex);
            secondAdded.add(random2);
            secondIdPool.add(random2);

            // firstDeleted is reassigned here to the filtered second-stage list. The case split
            // for the third pool below therefore uses this count, not the first-stage count. In
            // case 3 of this stage it is not reassigned and stays at 3 or more.
            firstDeleted = filterConflictingIds(secondAdded);//去掉互斥的id
            // secondIdPool holds only the draws, so this filter checks conflicts among them alone.
            // The filter into firstDeleted above checks them against ids1 as well.
            secondIdPool = filterConflictingIds(secondIdPool);
        } else if (firstDeleted.size() == 2) {//情况2：剩2个id
            Random randomIndex = new Random();
            // A single draw from ids2. The filtered count of ids1 plus this draw then chooses the
            // third-stage branch.
            int secondIndex = randomIndex.nextInt(ids2.size());
            int random2 = ids2.get(secondIndex);
            secondAdded.add(random2);
            secondIdPool.add(random2);
            firstDeleted = filterConflictingIds(secondAdded);//去掉互斥的id
            secondIdPool = filterConflictingIds(secondIdPool);
        } else if (firstDeleted.size() >= 3) {//情况3：剩3个id，优先取与中池重叠的id
            // Case 3 prefers an id that is both among the survivors and in ids2. Without
            // such an overlap it takes any one of the survivors. Only secondIdPool gets the id;
            // secondAdded stays equal to the raw ids1.
            List<Integer> secondDeleted = new ArrayList<>();
            secondDeleted.clear();
            for (int i = 0; i < firstDeleted.size(); i++) {
                secondDeleted.add(firstDeleted.get(i));
            }
            List<Integer> firstId2Pool = new ArrayList<>();
            for (int i = 0; i < ids2.size(); i++) {
                firstId2Pool.add(ids2.get(i));
            }
            // retainAll keeps the survivors that equal some ids2 entry. Example: survivors {1, 5,
            // 9} and ids2 [5, 7] leave only 5, which is then taken.
            secondDeleted.retainAll(firstId2Pool);
            if (secondDeleted.size() > 0) {
                Random random = new Random();
                int random2 = secondDeleted.get(random.nextInt(secondDeleted.size()));
                secondIdPool.add(random2);//有重叠就取出来
            } else {
                Random random = new Random();
                int random2 = firstDeleted.get(random.nextInt(firstDeleted.size()));
                secondIdPool.add(random2);//没有就随机取1个
            }

        }

        ArrayList<Integer> thirdAdded = new ArrayList<>();
        thirdAdded.clear();
        for (int i = 0; i < secondAdded.size(); i++) {
            thirdAdded.add(secondAdded.get(i));
        }

        // These are the same three cases as above, but they branch on the size left in
        // firstDeleted after the second stage. A size of 0 leaves thirdIdPool empty.
        if (firstDeleted.size() == 1) {//情况1：去掉互斥后只剩1个id
            Random randomIndex = new Random();
            // Two draws from ids3, as in the second stage; a repeated draw is collapsed by the
            // filter on thirdIdPool below.
            int thirdIndex = randomIndex.nextInt(ids3.size());
            int random2 = ids3.get(thirdIndex);
            thirdAdded.add(random2);
            thirdIdPool.add(random2);

            new Random();
            thirdIndex = randomIndex.nextInt(ids3.size());
            random2 = ids3.get(thirdIndex);
            thirdAdded.add(random2);
            thirdIdPool.add(random2);

            filterConflictingIds(thirdAdded);
            thirdIdPool = filterConflictingIds(thirdIdPool);
        } else if (firstDeleted.size() == 2) {//情况2：剩2个id
            Random randomIndex = new Random();
            int thirdIndex = randomIndex.nextInt(ids3.size());
            int random2 = ids3.get(thirdIndex);
            thirdAdded.add(random2);
            thirdIdPool.add(random2);
            filterConflictingIds(thirdAdded);
            thirdIdPool = filterConflictingIds(thirdIdPool);
        } else if (firstDeleted.size() >= 3) {//情况3：优先取中池与小池重叠的id，没有就在小池里任取一个
            List<Integer> thirdDeleted = new ArrayList<>();
            thirdDeleted.clear();
            // The overlap here is taken from secondAdded, which is the raw ids1 plus any
            // second-stage draws. The second stage used the filtered survivors instead.
            for (int i = 0; i < secondAdded.size(); i++) {
                thirdDeleted.add(secondAdded.get(i));
            }
            List<Integer> firstId3Pool = new ArrayList<>();
            for (int i = 0; i < ids3.size(); i++) {
                firstId3Pool.add(ids3.get(i));
            }
            thirdDeleted.retainAll(firstId3Pool);
            if (thirdDeleted.size() > 0) {
                Random random = new Random();
                int random2 = thirdDeleted.get(random.nextInt(thirdDeleted.size()));
                thirdIdPool.add(random2);//有重叠就取出来
            } else {
                Random random = new Random();
                // The fallback draws from ids3 itself, unlike the second stage, which falls back
                // to the survivors; an empty ids3 throws here.
                int random2 = ids3.get(random.nextInt(ids3.size()));
                thirdIdPool.add(random2);//没有就取小池中的任一一个
            }
            thirdIdPool = filterConflictingIds(thirdIdPool);
        }
    }


    /**
     * Returns a new deduplicated list with conflicting ids dropped and leaves the argument
     * unchanged. In 1 to 4: all four present keeps only 1; otherwise 1 with 2 drops 2; otherwise 3
     * with 4 drops 3. In 16 to 19: all four keeps only 16; otherwise 16 with 17 drops 17;
     * otherwise 18 with 19 drops 19. Example: [1, 2, 3, 4, 16, 17] gives {1, 16}, and [3, 4, 18,
     * 19] gives {4, 18}.
     */
    public static ArrayList<Integer> filterConflictingIds(ArrayList<Integer> currentList) {//排除互斥选项

        ArrayList<Integer> pendingList = removeDuplicateIds(currentList);
        if (pendingList.contains(1) && pendingList.contains(2) && pendingList.contains(3) && pendingList.contains(4)) {
            // The (Integer) casts select remove(Object). Without them remove(int) would delete by
            // position, so remove(2) would drop the third element rather than the id 2.
            pendingList.remove((Integer) 2);
            pendingList.remove((Integer) 3);
            pendingList.remove((Integer) 4);
        } else if (pendingList.contains(1) && pendingList.contains(2)) {
            pendingList.remove((Integer) 2);
        } else if (pendingList.contains(3) && pendingList.contains(4)) {
            pendingList.remove((Integer) 3);
        }
        if (pendingList.contains(16) && pendingList.contains(17) && pendingList.contains(18) && pendingList.contains(19)) {
            pendingList.remove((Integer) 17);
            pendingList.remove((Integer) 18);
            pendingList.remove((Integer) 19);
        } else if (pendingList.contains(16) && pendingList.contains(17)) {
            pendingList.remove((Integer) 17);
        } else if (pendingList.contains(18) && pendingList.contains(19)) {
            pendingList.remove((Integer) 19);
        }

        pendingList.size();
        return pendingList;
    }

    //去除arraylist的重复元素
    public static ArrayList<Integer> removeDuplicateIds(ArrayList<Integer> currentList) {
        // Each element is unboxed into the int id, so a null entry throws NullPointerException.
        // Hashtable keys collapse repeats, and the result follows the table's key order, so [5, 1,
        // 5] yields 1 and 5 in an order that need not match the input.
        Iterator<Integer> iterator = currentList.iterator();
        Hashtable<Integer, Object> hashtable = new Hashtable<Integer, Object>();
        int id, key;
        while (iterator.hasNext()) {
            id = iterator.next();
            hashtable.put(id, id);
        }
        Iterator<Integer> iterator2 = hashtable.keySet().iterator();
        ArrayList<Integer> listResult = new ArrayList<>();
        while (iterator2.hasNext()) {
            key = iterator2.next();
            listResult.add(key);
        }

        return listResult;
    }


    /**
     * Gathers the B, D, E, F, G and H elements and picks SORT_BY_SIZE or SORT_BY_INDEX with equal
     * chance. It then gives each element a cumulativeProbability through that sort. The returned
     * bean is the same object that was passed in.
     */
    public static OnePageBean assignElementModels(OnePageBean resultOnePageBean) {

        OnePageBean output = collectElementModels(resultOnePageBean);
        ArrayList<Integer> mergedSortBy = new ArrayList<>();
        mergedSortBy.add(SORT_BY_SIZE);
        mergedSortBy.add(SORT_BY_INDEX);
        sortMode = mergedSortBy.get(new Random().nextInt(mergedSortBy.size()));//随机按什么规律排序
        assignCumulativeProbabilities(sortMode);//累积概率
        // The elements are the same objects held in the bean's lists. Each one goes back to the
        // index collectElementModels recorded for its type, so every list keeps its original order
        // even though ElementModel.elements was reordered by the sort.
        for (int j = 0; j < ElementModel.elements.size(); j++) {
            if (ElementModel.elements.get(j).type == ElementModel.typeB) {
                int indexTemp = ElementModel.elements.get(j).index;
                output.imgsB.set(indexTemp, ElementModel.elements.get(j));
            } else if (ElementModel.elements.get(j).type == ElementModel.typeE) {
                int indexTemp = ElementModel.elements.get(j).index;
                output.imgsE.set(indexTemp, ElementModel.elements.get(j));
            } else if (ElementModel.elements.get(j).type == ElementModel.typeD) {
                int indexTemp = ElementModel.elements.get(j).index;
                output.imgsD.set(indexTemp, ElementModel.elements.get(j));
            } else if (ElementModel.elements.get(j).type == ElementModel.typeF) {
                int indexTemp = ElementModel.elements.get(j).index;
                output.imgsF.set(indexTemp, ElementModel.elements.get(j));
            } else if (ElementModel.elements.get(j).type == ElementModel.typeG) {
                int indexTemp = ElementModel.elements.get(j).index;
                output.imgsG.set(indexTemp, ElementModel.elements.get(j));
            } else if (ElementModel.elements.get(j).type == ElementModel.typeH) {
                int indexTemp = ElementModel.elements.get(j).index;
                output.imgsH.set(indexTemp, ElementModel.elements.get(j));
            }
        }
        // ElementModel.elements is empty between page builds; the cumulativeProbability stored on
        // each element is the lasting result.
        ElementModel.elements.clear();
        return output;
    }

    /**
     * Reorders ElementModel.elements, then gives the first element 0 and each later one the
     * previous value plus a randomProbabilityStep, so values never decrease along the sorted
     * order. Example: steps 0.1, 0 and 0.3 give 0, 0.1, 0.1, 0.4. Any mode other than 0 or 1
     * leaves the list and values untouched. With up to 0.3 per step, the last value can pass 1
     * once there are more than four elements.
     */
    public static void assignCumulativeProbabilities(int mySortBy) {
        if (mySortBy == SORT_BY_SIZE) {
            int n = ElementModel.elements.size();
            // Exchange sort: after pass i, slot i holds the largest remaining area. Ties need not
            // keep their collected order.
            for (int i = 0; i < n - 1; i++) {
                for (int j = i + 1; j < n; j++) {
                    if (ElementModel.elements.get(i).area < ElementModel.elements.get(j).area) {
                        OneImgBean oneElementTemp = ElementModel.elements.get(i);
                        ElementModel.elements.set(i, ElementModel.elements.get(j));
                        ElementModel.elements.set(j, oneElementTemp);
                    }
                }
            }
            float lastProbability = 0;
            for (int k = 0; k < ElementModel.elements.size(); k++) {
                if (k == 0) {
                    ElementModel.elements.get(k).cumulativeProbability = 0f;
                } else {
                    lastProbability = lastProbability + randomProbabilityStep();
                    ElementModel.elements.get(k).cumulativeProbability = lastProbability;
                }
            }
        } else if (mySortBy == SORT_BY_INDEX) {
            int n = ElementModel.elements.size();
            // Same exchange sort, ascending by top, so after pass i slot i holds the smallest
            // remaining top edge.
            for (int i = 0; i < n - 1; i++) {
                for (int j = i + 1; j < n; j++) {
                    if (ElementModel.elements.get(i).top > ElementModel.elements.get(j).top) {
                        OneImgBean oneElementTemp = ElementModel.elements.get(i);
                        ElementModel.elements.set(i, ElementModel.elements.get(j));
                        ElementModel.elements.set(j, oneElementTemp);
                    }
                }
            }
            float lastProbability = 0;
            for (int k = 0; k < ElementModel.elements.size(); k++) {
                if (k == 0) {
                    ElementModel.elements.get(k).cumulativeProbability = 0f;
                } else {
                    lastProbability = lastProbability + randomProbabilityStep();
                    ElementModel.elements.get(k).cumulativeProbability = lastProbability;
                }
            }
        }

    }

    /**
     * Draws one of the seven entries uniformly: 0 with chance 2/7, 0.1 with 3/7, and 0.2 and 0.3
     * with 1/7 each. Math.random() is below 1, so the index stays within 0 to 6.
     */
    public static float randomProbabilityStep() {
        double[] array = {0, 0f, 0.1f, 0.1f, 0.1f, 0.2f, 0.3f};
        return ((float) array[(int) Math.floor(Math.random() * array.length)]);
    }

    /**
     * Rebuilds all three selected lists through prepareSelections, then returns a random id from
     * one of them. IDA is tested first and uses selectedFirst, then IDB with selectedSecond, then
     * IDD with selectedThird, whatever the parameter order; with all three false the result is -1.
     * Since all tiers are rebuilt, an empty pool in any tier can throw even when another tier was
     * asked for.
     */
    public static int pickSelectedId(boolean IDB, boolean IDD, boolean IDA, boolean aligned, ArrayList<Integer> mergedIds, ArrayList<Integer> mergedIds2, ArrayList<Integer> mergedIds3) {
        int resultId = -1;
        prepareSelections(aligned, mergedIds, mergedIds2, mergedIds3);

        if (IDA == true) {
            // A selected list holds the drawn id plus any partners, so with selectedFirst = [1, 2]
            // this returns 1 or 2 with equal chance.
            int indexSelected = new Random().nextInt(selectedFirst.size());
            resultId = selectedFirst.get(indexSelected);
        } else if (IDB == true) {
            int indexSelected = new Random().nextInt(selectedSecond.size());
            resultId = selectedSecond.get(indexSelected);
        } else if (IDD == true) {
            int indexSelected = new Random().nextInt(h5Utils.selectedThird.size());
            resultId = h5Utils.selectedThird.get(indexSelected);
        }
        return resultId;
    }

    /**
     * For an aligned element, each tier reuses its cached set when one exists. Otherwise it draws
     * one pool id, adds at most one partner and stores the result in the cache. For any other
     * element, each tier gets a fresh draw and its partners without touching the caches. A partner
     * is added only when that tier's mergedIds list contains it.
     */
    public static void prepareSelections(boolean aligned, ArrayList<Integer> mergedIds, ArrayList<Integer> mergedIds2, ArrayList<Integer> mergedIds3) {
        if (aligned == true) {
            if (cachedFirst.size() > 0) {
                selectedFirst.clear();
                try {
                    // A failed copy prints the stack trace and leaves selectedFirst as the
                    // cleared, empty list, so the random pick in pickSelectedId then throws.
                    selectedFirst = ArrayListToDeepClone.deepCopyArrayList(cachedFirst);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                selectedFirst.clear();
                int indexSelected = new Random().nextInt(firstIdPool.size());
                int temp = firstIdPool.get(indexSelected);
                // The cache holds only the drawn id at this point, so the checks below match on
                // that id alone and add at most one partner: 2 for 1, 4 for 3, 17 for 16, 19 for
                // 18, and 8 and 11 for each other.
                cachedFirst.add(temp);

                // Partners can bring back ids the pool filter dropped. Example: pool {1} with
                // mergedIds containing 2 gives cachedFirst [1, 2].
                if (cachedFirst.contains(1) && mergedIds.contains(2)) {
                    cachedFirst.add(2);
                } else if (cachedFirst.contains(3) && mergedIds.contains(4)) {
                    cachedFirst.add(4);
                }
                if (cachedFirst.contains(16) && mergedIds.contains(17)) {
                    cachedFirst.add(17);
                } else if (cachedFirst.contains(18) && mergedIds.contains(19)) {
                    cachedFirst.add(19);
                }

                // The 8 and 11 pairing exists only on this aligned path; the non-aligned branch
                // below never adds it.
                if (cachedFirst.contains(8) && mergedIds.contains(11)) {
                    cachedFirst.add(11);
                } else if (cachedFirst.contains(11) && mergedIds.contains(8)) {
                    cachedFirst.add(8);
                }
                try {
                    selectedFirst = ArrayListToDeepClone.deepCopyArrayList(cachedFirst);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Same steps as the first tier, drawing from secondIdPool and checking partners
            // against mergedIds2.
            if (cachedSecond.size() > 0) {
                selectedSecond.clear();
                try {
                    selectedSecond = ArrayListToDeepClone.deepCopyArrayList(cachedSecond);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                selectedSecond.clear();
                // secondIdPool is empty whenever the first stage kept no id,
                // and this draw then throws.
                int indexSelected2 = new Random().nextInt(secondIdPool.size());
                int temp2 = secondIdPool.get(indexSelected2);
                cachedSecond.add(temp2);

                if (cachedSecond.contains(1) && mergedIds2.contains(2)) {
                    cachedSecond.add(2);
                } else if (cachedSecond.contains(3) && mergedIds2.contains(4)) {
                    cachedSecond.add(4);
                }
                if (cachedSecond.contains(16) && mergedIds2.contains(17)) {
                    cachedSecond.add(17);
                } else if (cachedSecond.contains(18) && mergedIds2.contains(19)) {
                    cachedSecond.add(19);
                }

                if (cachedSecond.contains(8) && mergedIds2.contains(11)) {
                    cachedSecond.add(11);
                } else if (cachedSecond.contains(11) && mergedIds2.contains(8)) {
                    cachedSecond.add(8);
                }
                try {
                    selectedSecond = ArrayListToDeepClone.deepCopyArrayList(cachedSecond);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Same again for the third tier, with thirdIdPool and mergedIds3.
            if (cachedThird.size() > 0) {
                selectedThird.clear();
                try {
                    selectedThird = ArrayListToDeepClone.deepCopyArrayList(cachedThird);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                selectedThird.clear();
                int indexSelected3 = new Random().nextInt(thirdIdPool.size());
                int temp3 = thirdIdPool.get(indexSelected3);
                cachedThird.add(temp3);

                if (cachedThird.contains(1) && mergedIds3.contains(2)) {
                    cachedThird.add(2);
                } else if (cachedThird.contains(3) && mergedIds3.contains(4)) {
                    cachedThird.add(4);
                }
                if (cachedThird.contains(16) && mergedIds3.contains(17)) {
                    cachedThird.add(17);
                } else if (cachedThird.contains(18) && mergedIds3.contains(19)) {
                    cachedThird.add(19);
                }

                if (cachedThird.contains(8) && mergedIds3.contains(11)) {
                    cachedThird.add(11);
                } else if (cachedThird.contains(11) && mergedIds3.contains(8)) {
                    cachedThird.add(8);
                }
                try {
                    selectedThird = ArrayListToDeepClone.deepCopyArrayList(cachedThird);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Non-aligned elements draw afresh on every call, so two such elements may get ids
            // from different draws, and an empty pool makes these nextInt calls throw. A drawn 1
            // adds 2, 3 and 4 when mergedIds has all three, and otherwise only 2. Likewise 16 adds
            // 17, 18 and 19, or else only 17, while 3 adds 4 and 18 adds 19.
            selectedFirst.clear();
            selectedSecond.clear();
            selectedThird.clear();

            int indexSelected = new Random().nextInt(firstIdPool.size());
            int temp = firstIdPool.get(indexSelected);
            selectedFirst.add(temp);
            if (selectedFirst.contains(1) && mergedIds.contains(2) && mergedIds.contains(3) && mergedIds.contains(4)) {
                selectedFirst.add(2);
                selectedFirst.add(3);
                selectedFirst.add(4);
            } else if (selectedFirst.contains(1) && mergedIds.contains(2)) {
                selectedFirst.add(2);
            } else if (selectedFirst.contains(3) && mergedIds.contains(4)) {
                selectedFirst.add(4);
            }
            if (selectedFirst.contains(16) && mergedIds.contains(17) && mergedIds.contains(18) && mergedIds.contains(19)) {
                selectedFirst.add(17);
                selectedFirst.add(18);
                selectedFirst.add(19);
            } else if (selectedFirst.contains(16) && mergedIds.contains(17)) {
                selectedFirst.add(17);
            } else if (selectedFirst.contains(18) && mergedIds.contains(19)) {
                selectedFirst.add(19);
            }
            // The second and third tiers repeat the same draw and partner rules, with secondIdPool
            // against mergedIds2 and thirdIdPool against mergedIds3.
            int indexSelected2 = new Random().nextInt(secondIdPool.size());
            int temp2 = secondIdPool.get(indexSelected2);
            selectedSecond.add(temp2);
            if (selectedSecond.contains(1) && mergedIds2.contains(2) && mergedIds2.contains(3) && mergedIds2.contains(4)) {
                selectedSecond.add(2);
                selectedSecond.add(3);
                selectedSecond.add(4);
            } else if (selectedSecond.contains(1) && mergedIds2.contains(2)) {
                selectedSecond.add(2);
            } else if (selectedSecond.contains(3) && mergedIds2.contains(4)) {
                selectedSecond.add(4);
            }
            if (selectedSecond.contains(16) && mergedIds2.contains(17) && mergedIds2.contains(18) && mergedIds2.contains(19)) {
                selectedSecond.add(17);
                selectedSecond.add(18);
                selectedSecond.add(19);
            } else if (selectedSecond.contains(16) && mergedIds2.contains(17)) {
                selectedSecond.add(17);
            } else if (selectedSecond.contains(18) && mergedIds2.contains(19)) {
                selectedSecond.add(19);
            }

            int indexSelected3 = new Random().nextInt(thirdIdPool.size());
            int temp3 = thirdIdPool.get(indexSelected3);
            selectedThird.add(temp3);
            if (selectedThird.contains(1) && mergedIds3.contains(2) && mergedIds3.contains(3) && mergedIds3.contains(4)) {
                selectedThird.add(2);
                selectedThird.add(3);
                selectedThird.add(4);
            } else if (selectedThird.contains(1) && mergedIds3.contains(2)) {
                selectedThird.add(2);
            } else if (selectedThird.contains(3) && mergedIds3.contains(4)) {
                selectedThird.add(4);
            }
            if (selectedThird.contains(16) && mergedIds3.contains(17) && mergedIds3.contains(18) && mergedIds3.contains(19)) {
                selectedThird.add(17);
                selectedThird.add(18);
                selectedThird.add(19);
            } else if (selectedThird.contains(16) && mergedIds3.contains(17)) {
                selectedThird.add(17);
            } else if (selectedThird.contains(18) && mergedIds3.contains(19)) {
                selectedThird.add(19);
            }
        }
    }


    /**
     * Tags each B, D, E, F, G and H element with its type constant, its area and its position k in
     * its own list, then appends it to ElementModel.elements. The list is cleared first so
     * elements from an earlier page do not remain. Example: width 200 and height 50 give area
     * 10000. imgsA and imgsC are not collected. The bean is changed in place and returned.
     */
    public static OnePageBean collectElementModels(OnePageBean resultOnePageBean) {
        ElementModel.elements.clear();
        for (int k = 0; k < resultOnePageBean.imgsB.size(); k++) {
            resultOnePageBean.imgsB.get(k).type = ElementModel.typeB;
            float width = resultOnePageBean.imgsB.get(k).width;
            float height = resultOnePageBean.imgsB.get(k).height;
            resultOnePageBean.imgsB.get(k).area = width * height;
            resultOnePageBean.imgsB.get(k).index = k;
            ElementModel.elements.add(resultOnePageBean.imgsB.get(k));
        }
        for (int k = 0; k < resultOnePageBean.imgsD.size(); k++) {
            resultOnePageBean.imgsD.get(k).type = ElementModel.typeD;
            float width = resultOnePageBean.imgsD.get(k).width;
            float height = resultOnePageBean.imgsD.get(k).height;
            resultOnePageBean.imgsD.get(k).area = width * height;
            resultOnePageBean.imgsD.get(k).index = k;
            ElementModel.elements.add(resultOnePageBean.imgsD.get(k));
        }
        for (int k = 0; k < resultOnePageBean.imgsE.size(); k++) {
            resultOnePageBean.imgsE.get(k).type = ElementModel.typeE;
            float width = resultOnePageBean.imgsE.get(k).width;
            float height = resultOnePageBean.imgsE.get(k).height;
            resultOnePageBean.imgsE.get(k).area = width * height;
            resultOnePageBean.imgsE.get(k).index = k;
            ElementModel.elements.add(resultOnePageBean.imgsE.get(k));
        }
        for (int k = 0; k < resultOnePageBean.imgsF.size(); k++) {
            resultOnePageBean.imgsF.get(k).type = ElementModel.typeF;
            float width = resultOnePageBean.imgsF.get(k).width;
            float height = resultOnePageBean.imgsF.get(k).height;
            resultOnePageBean.imgsF.get(k).area = width * height;
            resultOnePageBean.imgsF.get(k).index = k;
            ElementModel.elements.add(resultOnePageBean.imgsF.get(k));
        }
        for (int k = 0; k < resultOnePageBean.imgsG.size(); k++) {
            resultOnePageBean.imgsG.get(k).type = ElementModel.typeG;
            float width = resultOnePageBean.imgsG.get(k).width;
            float height = resultOnePageBean.imgsG.get(k).height;
            resultOnePageBean.imgsG.get(k).area = width * height;
            resultOnePageBean.imgsG.get(k).index = k;
            ElementModel.elements.add(resultOnePageBean.imgsG.get(k));
        }
        for (int k = 0; k < resultOnePageBean.imgsH.size(); k++) {
            resultOnePageBean.imgsH.get(k).type = ElementModel.typeH;
            float width = resultOnePageBean.imgsH.get(k).width;
            float height = resultOnePageBean.imgsH.get(k).height;
            resultOnePageBean.imgsH.get(k).area = width * height;
            resultOnePageBean.imgsH.get(k).index = k;
            ElementModel.elements.add(resultOnePageBean.imgsH.get(k));
        }
        return resultOnePageBean;
    }

    /**
     * Within imgsE, and separately within imgsB, flags elements whose left or top edge lies within
     * 5 units of another element's edge; a difference of exactly 5 does not count. Each new edge
     * is compared with all earlier ones and both values of a close pair are recorded. Example:
     * lefts 100, 103 and 200 record 103 and 100, so the first two are aligned. The flag is only
     * ever set to true, and D, F, G and H elements are not examined.
     */
    public static OnePageBean markAlignedElements(OnePageBean resultOnePageBean) {
        //E元素，判断有没有对齐的关系
        ArrayList<Float> alignedXs = new ArrayList<>();
        ArrayList<Float> alignedYs = new ArrayList<>();
        ArrayList<Float> Xs = new ArrayList<>();
        ArrayList<Float> Ys = new ArrayList<>();
        for (int i = 0; i < resultOnePageBean.imgsE.size(); i++) {//找出在误差范围内的坐标
            float selectedX = resultOnePageBean.imgsE.get(i).left;
            for (int j = 0; j < Xs.size(); j++) {
                if (Math.abs(Xs.get(j) - selectedX) < 5) {
                    alignedXs.add(selectedX);
                    alignedXs.add(Xs.get(j));
                }
            }
            Xs.add(selectedX);
            float selectedY = resultOnePageBean.imgsE.get(i).top;
            for (int j = 0; j < Ys.size(); j++) {
                if (Math.abs(Ys.get(j) - selectedY) < 5) {
                    alignedYs.add(selectedY);
                    alignedYs.add(Ys.get(j));
                }
            }
            Ys.add(selectedY);
        }

        for (int i = 0; i < resultOnePageBean.imgsE.size(); i++) {//有的话就是对齐
            // contains compares boxed Float values for equality, which matches because the
            // recorded values are the same left and top values read from these elements.
            if (alignedXs.contains(resultOnePageBean.imgsE.get(i).left)) {
                resultOnePageBean.imgsE.get(i).aligned = true;
            }
            if (alignedYs.contains(resultOnePageBean.imgsE.get(i).top)) {
                resultOnePageBean.imgsE.get(i).aligned = true;
            }
        }


        //B元素，判断有没有对齐的关系
        ArrayList<Float> alignedXTitles = new ArrayList<>();
        ArrayList<Float> alignedYTitles = new ArrayList<>();
        ArrayList<Float> XTitles = new ArrayList<>();
        ArrayList<Float> YTitles = new ArrayList<>();
        for (int i = 0; i < resultOnePageBean.imgsB.size(); i++) {
            float selectedX = resultOnePageBean.imgsB.get(i).left;
            for (int j = 0; j < XTitles.size(); j++) {
                if (Math.abs(XTitles.get(j) - selectedX) < 5) {
                    alignedXTitles.add(selectedX);
                    alignedXTitles.add(XTitles.get(j));
                }
            }
            XTitles.add(selectedX);

            float selectedY = resultOnePageBean.imgsB.get(i).top;
            for (int j = 0; j < YTitles.size(); j++) {
                if (Math.abs(YTitles.get(j) - selectedY) < 5) {
                    alignedYTitles.add(selectedY);
                    alignedYTitles.add(YTitles.get(j));
                }
            }
            YTitles.add(selectedY);
        }

        for (int i = 0; i < resultOnePageBean.imgsB.size(); i++) {//有的话就是对齐
            if (alignedXTitles.contains(resultOnePageBean.imgsB.get(i).left)) {
                resultOnePageBean.imgsB.get(i).aligned = true;
            }
            if (alignedYTitles.contains(resultOnePageBean.imgsB.get(i).top)) {
                resultOnePageBean.imgsB.get(i).aligned = true;
            }
        }
        return resultOnePageBean;
    }


    /**
     * Runs the whole id assignment for one page. The aligned flags must be set before the picks,
     * because they choose between the cached and the fresh path. generateSelections must come
     * before the first pick, because it fills the pools and empties the caches. imgsA and imgsC
     * always get 7. B, F, G and H draw from the first tier, E from the second and D from the
     * third.
     */
    public static OnePageBean assignElementIds(OnePageBean resultOnePageBean, ArrayList<Integer> mergedIds, ArrayList<Integer> mergedIds2, ArrayList<Integer> mergedIds3) {
        // The list itself is stored, not a copy, so later changes to mergedIds show up in ids.
        resultOnePageBean.ids = mergedIds;

        resultOnePageBean = markAlignedElements(resultOnePageBean);
        resultOnePageBean = assignElementModels(resultOnePageBean);

        generateSelections(mergedIds, mergedIds2, mergedIds3);

        for (int i = 0; i < resultOnePageBean.imgsA.size(); i++) {
            resultOnePageBean.imgsA.get(i).animType = 7;
        }

        for (int i = 0; i < resultOnePageBean.imgsB.size(); i++) {
            // pickSelectedId runs once per element, so each element gets its own random pick.
            // Aligned elements pick from the shared cached set, and the others from a fresh draw.
            resultOnePageBean.imgsB.get(i).animType = pickSelectedId(false, false, true, resultOnePageBean.imgsB.get(i).aligned, mergedIds, mergedIds2, mergedIds3);
        }


        for (int i = 0; i < resultOnePageBean.imgsC.size(); i++) {
            resultOnePageBean.imgsC.get(i).animType = 7;
        }


        for (int i = 0; i < resultOnePageBean.imgsD.size(); i++) {
            resultOnePageBean.imgsD.get(i).animType = pickSelectedId(false, true, false, resultOnePageBean.imgsD.get(i).aligned, mergedIds, mergedIds2, mergedIds3);
        }


        for (int i = 0; i < resultOnePageBean.imgsE.size(); i++) {
            resultOnePageBean.imgsE.get(i).animType = pickSelectedId(true, false, false, resultOnePageBean.imgsE.get(i).aligned, mergedIds, mergedIds2, mergedIds3);
        }


        for (int i = 0; i < resultOnePageBean.imgsF.size(); i++) {
            resultOnePageBean.imgsF.get(i).animType = pickSelectedId(false, false, true, resultOnePageBean.imgsF.get(i).aligned, mergedIds, mergedIds2, mergedIds3);
        }


        for (int i = 0; i < resultOnePageBean.imgsG.size(); i++) {
            resultOnePageBean.imgsG.get(i).animType = pickSelectedId(false, false, true, resultOnePageBean.imgsG.get(i).aligned, mergedIds, mergedIds2, mergedIds3);
        }


        for (int i = 0; i < resultOnePageBean.imgsH.size(); i++) {
            resultOnePageBean.imgsH.get(i).animType = pickSelectedId(false, false, true, resultOnePageBean.imgsH.get(i).aligned, mergedIds, mergedIds2, mergedIds3);
        }

        return resultOnePageBean;
    }


    /**
     * Copies the bean field by field into a new OnePageBean. Each image, fgBean and clickBean is
     * rebuilt as a new object, and frameAnimation is a new SpecialFrameAnimation, so editing them
     * in the copy leaves base alone. ids, however, is assigned by reference and stays shared
     * between copy and base. base.frameAnimation must be non-null.
     */
    public static OnePageBean deepCopyPageBean(OnePageBean base) {
        OnePageBean copy = new OnePageBean();
        copy.netPath = base.netPath;
        copy.jsPath = base.jsPath;
        copy.netJsPath = base.netJsPath;
        copy.name = base.name;
        copy.path = base.path;
        copy.enabled = base.enabled;
        copy.isLocked = base.isLocked;
        copy.bgColor = base.bgColor;
        copy.hasMusic = base.hasMusic;
        copy.bgPath = base.bgPath;
        copy.bgNetPath = base.bgNetPath;
        copy.bgName = base.bgName;
        copy.iconPath = base.iconPath;
        copy.iconNetPath = base.iconNetPath;
        copy.width = base.width;
        copy.height = base.height;
        copy.scale = base.scale;
        copy.ids = base.ids;
        copy.frameAnimation = new SpecialFrameAnimation();
        copy.frameAnimation.enabled = base.frameAnimation.enabled;
        copy.frameAnimation.imageName = base.frameAnimation.imageName;
        copy.frameAnimation.imagePath = base.frameAnimation.imagePath;
        copy.frameAnimation.startTime = base.frameAnimation.startTime;
        copy.frameAnimation.endTime = base.frameAnimation.endTime;
        copy.frameAnimation.animationName = base.frameAnimation.animationName;
        copy.frameAnimation.frameCount = base.frameAnimation.frameCount;
        copy.frameAnimation.frameRate = base.frameAnimation.frameRate;
        // Each list is cleared before filling, so the copy holds exactly base's entries in base's
        // order.
        copy.imgsA.clear();
        for (int i = 0; i < base.imgsA.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsA.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsA.add(temp);
        }
        copy.imgsB.clear();
        for (int i = 0; i < base.imgsB.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsB.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsB.add(temp);
        }
        copy.imgsC.clear();
        for (int i = 0; i < base.imgsC.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsC.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsC.add(temp);
        }
        copy.imgsD.clear();
        for (int i = 0; i < base.imgsD.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsD.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsD.add(temp);
        }
        copy.imgsE.clear();
        for (int i = 0; i < base.imgsE.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsE.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsE.add(temp);
        }
        copy.imgsF.clear();
        for (int i = 0; i < base.imgsF.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsF.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsF.add(temp);
        }
        copy.imgsG.clear();
        for (int i = 0; i < base.imgsG.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsG.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsG.add(temp);
        }
        copy.imgsH.clear();
        for (int i = 0; i < base.imgsH.size(); i++) {
            OneImgBean temp = new OneImgBean();
            OneImgBean base0 = base.imgsH.get(i);
            temp.path = base0.path;
            temp.netPath = base0.netPath;
            temp.width = base0.width;
            temp.height = base0.height;
            temp.left = base0.left;
            temp.top = base0.top;
            temp.animType = base0.animType;
            temp.name = base0.name;
            temp.netName = base0.netName;
            temp.type = base0.type;
            temp.index = base0.index;
            temp.area = base0.area;
            temp.visible = base0.visible;
            temp.scale = base0.scale;
            temp.iconPath = base0.iconPath;
            temp.groupA = base0.groupA;
            temp.groupB = base0.groupB;
            temp.groupD = base0.groupD;
            temp.rotation = base0.rotation;
            temp.cumulativeProbability = base0.cumulativeProbability;
            temp.aligned = base0.aligned;
            temp.groupC = base0.groupC;
            copy.imgsH.add(temp);
        }
        copy.fgBeans.clear();
        for (int i = 0; i < base.fgBeans.size(); i++) {
            fgBean temp = new fgBean();
            fgBean base0 = base.fgBeans.get(i);
            temp.fgPath = base0.fgPath;
            temp.fgNetPath = base0.fgNetPath;
            temp.fgJsPath = base0.fgJsPath;
            temp.fgNetJsPath = base0.fgNetJsPath;
            temp.fgName = base0.fgName;
            temp.isAgain = base0.isAgain;
            temp.startWaitNum = base0.startWaitNum;
            temp.intervalWaitNum = base0.intervalWaitNum;
            temp.picNum = base0.picNum;
            temp.speed = base0.speed;
            temp.fgStartX = base0.fgStartX;
            temp.fgStartY = base0.fgStartY;
            copy.fgBeans.add(temp);
        }
        copy.clicks.clear();
        for (int i = 0; i < base.clicks.size(); i++) {
            clickBean temp = new clickBean();
            clickBean base0 = base.clicks.get(i);
            temp.text = base0.text;
            temp.x = base0.x;
            temp.y = base0.y;
            temp.width = base0.width;
            temp.height = base0.height;
            copy.clicks.add(temp);
        }
        return copy;
    }

    public static void resetPageSelection() {
        AllPageBeans.cacheIndex = -1;
        AllPageBeans.cacheKey = null;
    }

    /**
     * Points an assembled project at hosted resources and writes it out through WriteHtml52.
     * bgName is taken from AllPageBeans.current, not from the bean passed in, so current must be
     * non-null whenever bgJsPath is set. Every field is updated before writeHtml receives the
     * bean.
     */
    public static void applyResourceUrls(AllPageBean resultAllPageBeans) {
        if (resultAllPageBeans.bgJsPath != null) {
            resultAllPageBeans.bgName = AllPageBeans.current.bgNetJsPath;
        }
        // Sets the query suffix for the fixed asset paths. A fixed default is replaced by "?" plus
        // the configured value when that value is non-empty. A forced refresh replaces it with the
        // current time plus a random 0 to 999, so every forced call yields a new string. Example:
        // time 5000 and random 42 give "?version=500042". Configure.getJsUpdateTime() must not return
        // null.
        String H5Version = "?version=1.41";
        if (!Configure.getJsUpdateTime().equals("")) {
            H5Version = "?" + Configure.getJsUpdateTime();
        }
        if (Configure.isDebugMode()) {
            H5Version = "?version=" + System.currentTimeMillis() + new Random().nextInt(1000);
        }
        // The player's icons and scripts, on the host that the setting names.
        String h5Assets = cn.garmevio.apiManage.APIConfig.host("https://assets.example") + "/o";
        // All eight asset paths share the one suffix chosen above, so a forced refresh changes
        // every URL of this call together.
        resultAllPageBeans.musicOpenPath = h5Assets + "/beauty_material/janek/h5/images/music_open.png" + H5Version;
        resultAllPageBeans.musicSingPath = h5Assets + "/beauty_material/janek/h5/images/music_sing.png" + H5Version;
        resultAllPageBeans.slipIconPath = h5Assets + "/beauty_material/janek/h5/images/slip_icon.png" + H5Version;
        resultAllPageBeans.slipIcon0Path = h5Assets + "/beauty_material/janek/h5/images/slip_icon0.png" + H5Version;
        resultAllPageBeans.circle1Path = h5Assets + "/beauty_material/janek/h5/images/circle1_icon.png" + H5Version;
        resultAllPageBeans.circle2Path = h5Assets + "/beauty_material/janek/h5/images/circle2_icon.png" + H5Version;

        resultAllPageBeans.janePlusJsPath = h5Assets + "/beauty_material/janek/h5/js/janeplushx0.js" + H5Version;
        resultAllPageBeans.baseUrl = h5Assets + "/beauty_material/janek/h5/js/janeplushx1_4.js" + H5Version;

        // The overwrites act on the caller's page beans in place, so the pages keep the network
        // paths and copied animation values after this call returns.
        for (int kk = 0; kk < resultAllPageBeans.pages.size(); kk++) {
            for (int k = 0; k < resultAllPageBeans.pages.get(kk).fgBeans.size(); k++) {
                resultAllPageBeans.pages.get(kk).fgBeans.get(k).fgPath = resultAllPageBeans.pages.get(kk).fgBeans.get(k).fgNetPath;
                resultAllPageBeans.pages.get(kk).fgBeans.get(k).fgJsPath = resultAllPageBeans.pages.get(kk).fgBeans.get(k).fgNetJsPath;
            }
            resultAllPageBeans.pages.get(kk).frameAnimation.imageName = resultAllPageBeans.pages.get(kk).frameAnimation.imagePath;
            resultAllPageBeans.pages.get(kk).frameAnimation.startTime = resultAllPageBeans.pages.get(kk).frameAnimation.endTime;
        }
        WriteHtml52.writeHtml(resultAllPageBeans, false, false, true);
    }

    public static void releaseDraftBoxes() {
        AllPageBeans.allPages.clear();
        DraftBoxDatas.pageDrafts.clear();
    }

    /**
     * Rebuilds the backup of the saved drafts in temp/tempH5 from H5DraftBox.
     */
    public static void rebuildTemp() {
        FileUtils.copyDirectory(Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox", Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
    }

    public static void initH5Caches() {
        updateH5ScriptPath();
        H5DraftBoxUtils.loadH5DraftBoxes();
        DraftBoxUtils.loadAllDrafts();
    }

    /**
     * Switches H5Constant.jsUrl to the local script only when the file exists and is longer than
     * 10 bytes; otherwise jsUrl keeps its previous value. File.length() returns 0 for a missing
     * file.
     */
    public static void updateH5ScriptPath() {
        String scriptPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/js" + File.separator + "janeplushx1.js";
        File file = new File(scriptPath);
        long len = file.length();
        if (file.exists() && len > 10) {
            H5Constant.jsUrl = scriptPath;
        }
    }

    /**
     * Copies one asset into dir, creating dir when missing, and returns the new file's path, or an
     * empty string on an IOException. The file name is the text after the last '/', so
     * "fonts/a.ttf" becomes a.ttf, and a name without '/' is used whole. An existing file of that
     * name is overwritten, since FileOutputStream truncates it.
     */
    public static String copyAssetToDirectory(String assetBzipPath, String dir, Context context) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        AssetManager dictCaches = context.getResources().getAssets();
        try {
            String fileName = assetBzipPath.substring(assetBzipPath.lastIndexOf("/") + 1, assetBzipPath.length());
            File cacheFile = new File(dir + File.separator + fileName);
            cacheFile.createNewFile();
            InputStream is = dictCaches.open(assetBzipPath);
            FileOutputStream fos = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[is.available()];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            return cacheFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    //保存带后缀名的图片，并且回收图片内存。
    public static String saveBitmap(String dir, String fileName, Bitmap bitmap, String suffix, Bitmap.CompressFormat format) {
        // Takes suffix before format and only reorders the arguments for the overload below, which
        // always recycles the bitmap after saving.
        return saveBitmap(dir, fileName, bitmap, format, suffix);
    }

    public static String saveBitmap(String dir, String fileName, Bitmap bitmap, Bitmap.CompressFormat format, String suffix) {
        return saveBitmapToDirectory(dir, fileName, bitmap, format, suffix, true);
    }

    /**
     * Writes bitmap to dir/fileName+suffix at quality 85, which PNG ignores, creating dir and
     * deleting any existing file first. Example: dir /x, name a and suffix .jpg give /x/a.jpg.
     * Returns the absolute path, or null if creating or opening the file fails. An error while
     * flushing or closing is only printed, and the path is still returned. With recycle true, the
     * bitmap must not be used after this call.
     */
    public static String saveBitmapToDirectory(String dir, String fileName, Bitmap bitmap, Bitmap.CompressFormat format, String suffix, boolean recycle) {
        File dirFile = new File(dir);
        String saveImageFullPath = null;
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File imgFile = new File(dirFile.getAbsolutePath() + "/" + fileName + suffix);
        if (imgFile.exists()) {
            imgFile.delete();
        }
        try {
            imgFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(format, 85, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (recycle) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            saveImageFullPath = imgFile.getAbsolutePath();
        } catch (IOException e) {
            //文件创建或打开失败时返回null
        }

        return saveImageFullPath;
    }

    /**
     * Creates dir along with any missing parents, and returns the same string it was given.
     */
    public static String ensureDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Leaves an empty file at the path only when its parent directory already exists; an existing
     * file is deleted and recreated. When the parent is missing, this call creates the directories
     * but not the file. Example: for /a/b/c.txt with /a/b absent, /a/b is created and c.txt is
     * not. The input string is returned either way.
     */
    public static String ensureFileExists(String file) {
        File file2 = new File(file);
        try {
            if (!file2.exists()) {
                if (!file2.getParentFile().exists()) {
                    file2.getParentFile().mkdirs();
                } else {
                    file2.createNewFile();
                }
            } else {
                file2.delete();
                if (!file2.getParentFile().exists()) {
                    file2.getParentFile().mkdirs();
                } else {
                    file2.createNewFile();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Deep-copies each page with deepCopyPageBean in source order; each copy still shares its ids
     * list with its source page.
     */
    public static ArrayList<OnePageBean> cloneBeanList(List<OnePageBean> src) {
        ArrayList<OnePageBean> resultlist = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            OnePageBean onePageBean = deepCopyPageBean(src.get(i));
            resultlist.add(onePageBean);
        }
        return resultlist;
    }


    /**
     * Decodes the image at path and returns it scaled to exactly w by h, so the aspect ratio is
     * not kept. A first pass reads only the size. When either side exceeds its target,
     * inSampleSize becomes the larger ratio cut to an integer. Example: 4000x3000 into 1000x1000
     * gives ratios 4 and 3, so sample size 4 decodes about 1000x750 before the final scale. An
     * image within both limits leaves the ratios at 0, and a sample size below 1 decodes at full
     * size.
     */
    public static Bitmap decodeScaledBitmap(String path, int w, int h) {
        float wScale = 0, hScale = 0;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, op);
        int width = op.outWidth;
        int height = op.outHeight;
        if (width > w || height > h) {
            wScale = width / ((float) w);
            hScale = height / ((float) h);
        }
        op.inJustDecodeBounds = false;
        op.inSampleSize = (int) Math.max(wScale, hScale);
        return Bitmap.createScaledBitmap((Bitmap) new WeakReference<>(BitmapFactory.decodeFile(path, op)).get(), w, h, true);
    }

}
