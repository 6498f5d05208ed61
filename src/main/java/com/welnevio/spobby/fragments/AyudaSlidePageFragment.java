/*
 * create stores the page index in the fragment's arguments, so it is kept when the system
 * recreates the fragment. onCreate reads the index back into mPageNumber, and onCreateView turns
 * it into an image name through AppDataSingleton and then into a drawable id with getIdentifier.
 */
package com.welnevio.spobby.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnevio.spobby.AppDataSingleton;
import com.welnevio.spobby.R;

/**
 * One page of the help slider. It shows the help image of its index, resolved by name.
 */
public class AyudaSlidePageFragment extends Fragment {

    /**
     * Argument key written by create and read in onCreate.
     */
    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    public static AyudaSlidePageFragment create(int pageNumber) {
        AyudaSlidePageFragment fragment = new AyudaSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by create; a fragment built without create has none, and this
        // line then fails.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.ayuda_slide_page, container, false);
        String nombreImagen = AppDataSingleton.getInstance().getAyudaImgName(mPageNumber);
        ImageView imagen = (ImageView) rootView.findViewById(R.id.ayuda_imagen);
        // getIdentifier returns 0 when no drawable has that name, and setImageResource(0) leaves
        // the image empty.
        imagen.setImageResource(getResources().getIdentifier(nombreImagen, "drawable", getActivity().getPackageName()));
        return rootView;
    }

    /**
     * Returns the index read in onCreate; before onCreate runs it is 0.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
