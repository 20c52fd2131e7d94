package com.minelin.wahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.wahu.bean.QuestionsBean;
import com.minelin.wahu.bean.SecurityQuestion;
import com.minelin.wahu.bean.SecurityQuestionBean;
import com.minelin.wahu.ui.me.SecurityQuestionActivity;
import com.minelin.wahu.ui.pay.MyWalletActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class SecurityQuestionActivityTest extends AppTestCase {

    private SecurityQuestion handedBack;

    public void onEvent(SecurityQuestion event) {
        handedBack = event;
    }

    private static Spinner[] spinners(Activity screen) {
        return new Spinner[]{screen.findViewById(R.id.security_question_spinner_one),
                screen.findViewById(R.id.security_question_spinner_two),
                screen.findViewById(R.id.security_question_spinner_three)};
    }

    private static String selectedId(Spinner spinner) {
        return ((SecurityQuestionBean.DataBean) spinner.getSelectedItem()).getId();
    }

    @Test
    public void eachSpinnerOffersItsThirdAndTheShownQuestionsAreSaved() {
        SecurityQuestionActivity screen = start(SecurityQuestionActivity.class);
        Spinner[] spinners = spinners(screen);
        await("the questions", () -> spinners[2].getCount() == 2);
        setText(screen, R.id.security_question_one_et, "红色");
        expectToast(screen.getString(R.string.please_enter_the_secret_two_answer),
                () -> screen.findViewById(R.id.security_question_done).performClick());

        setText(screen, R.id.security_question_two_et, "北京");
        setText(screen, R.id.security_question_three_et, "小白");
        expectToast("设置成功", () -> screen.findViewById(R.id.security_question_done).performClick());
        List<QuestionsBean> saved = new Gson().fromJson(server.answersOf(USER_ID),
                new TypeToken<List<QuestionsBean>>() { }.getType());
        for (int i = 0; i < 3; i++) {
            assertEquals("1 3 5".split(" ")[i], selectedId(spinners[i]));
            assertEquals(selectedId(spinners[i]), saved.get(i).getQ());
        }
        assertEquals("小白", saved.get(2).getA());
    }

    @Test
    public void savedQuestionsArePrefilledAndHandedBackOnEventBus() {
        Activity host = start(MyWalletActivity.class);
        List<QuestionsBean> questions = new ArrayList<>(List.of(new QuestionsBean("2", "红色"),
                new QuestionsBean("4", "北京"), new QuestionsBean("6", "小白")));
        SecurityQuestionActivity.startWithQuestions(host, 1, questions);
        SecurityQuestionActivity screen = start(SecurityQuestionActivity.class, shadowOf(host).getNextStartedActivity());
        await("the prefilled answers", () -> text(screen, R.id.security_question_three_et).equals("小白"));
        for (Spinner spinner : spinners(screen)) {
            assertEquals(1, spinner.getSelectedItemPosition());
        }

        EventBus.getDefault().register(this);
        try {
            screen.findViewById(R.id.security_question_done).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(List.of("2", "4", "6"), handedBack.getQuestions().stream().map(QuestionsBean::getQ).collect(Collectors.toList()));
        assertEquals("北京", handedBack.getQuestions().get(1).getA());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void partitionListSplitsAsEvenlyAsItCan() {
        assertEquals(List.of(3, 2, 2), sizes(SecurityQuestionActivity.partitionList(List.of(1, 2, 3, 4, 5, 6, 7), 3)));
        assertEquals(List.of(1, 1, 0), sizes(SecurityQuestionActivity.partitionList(List.of(1, 2), 3)));
        assertTrue(SecurityQuestionActivity.partitionList(List.of(), 3).isEmpty());
    }

    private static List<Integer> sizes(List<List<Integer>> parts) {
        return parts.stream().map(List::size).collect(Collectors.toList());
    }
}
